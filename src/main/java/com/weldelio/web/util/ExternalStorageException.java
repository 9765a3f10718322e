/*
 * An IOException that carries only a message, so callers can catch it as IOException or by this
 * type.
 */
package com.weldelio.web.util;

import java.io.IOException;

public class ExternalStorageException extends IOException {

    private static final long serialVersionUID = 6053094129247349288L;

    public ExternalStorageException(String message) {
        super(message);
    }
}
