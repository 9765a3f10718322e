/*
 * An IOException that also carries the File it concerns in a public field; only classes in this
 * package can construct it.
 */
package com.weldelio.web.util;

import java.io.File;
import java.io.IOException;

public class FileException extends IOException {

    private static final long serialVersionUID = -6509209551326388193L;
    public File               file;

    FileException(File file, String message) {
        super(message);
        this.file = file;
    }
}
