/*
 * WeChat SDK stand-in: WeChat sign-in is not rebuilt here. Only what WXEntryActivity calls.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** A login. */
public class SendAuth {
    /** The login result; code is the login code when errCode is ERR_OK. */
    public static class Resp extends BaseResp {
        public String code;
    }
}
