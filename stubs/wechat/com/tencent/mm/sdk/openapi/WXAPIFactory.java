/*
 * WeChat SDK stand-in: WeChat sign-in is not rebuilt here. Only what WXEntryActivity calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Makes the stand-in's IWXAPI. With no WeChat app here, a login result reaches handleIntent in the
 * stand-in's own plain extras: EXTRA_ERR_CODE (an int) and EXTRA_CODE (the login code).
 */
public class WXAPIFactory {
    public static final String EXTRA_ERR_CODE = "wx_stub_err_code";
    public static final String EXTRA_CODE = "wx_stub_code";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                // Never calls onReq, unlike the real SDK, which hands WeChat's requests to it.
                handler.onResp(resp);
                return true;
            }
        };
    }
}
