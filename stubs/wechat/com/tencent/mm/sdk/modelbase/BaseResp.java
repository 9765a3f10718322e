/*
 * WeChat SDK stand-in: WeChat sign-in is not rebuilt here. Only what WXEntryActivity calls.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request of the app. */
public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
