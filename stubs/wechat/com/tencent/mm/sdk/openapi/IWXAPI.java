/*
 * WeChat SDK stand-in: WeChat sign-in is not rebuilt here. Only what WXEntryActivity calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the result an intent carries to handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
