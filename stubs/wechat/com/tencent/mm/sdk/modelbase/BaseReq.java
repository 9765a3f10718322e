/*
 * WeChat SDK stand-in: WeChat sign-in is not rebuilt here. Only what WXEntryActivity calls.
 */
package com.tencent.mm.sdk.modelbase;

/** A request from WeChat to the app. */
public abstract class BaseReq {
    public abstract int getType();
}
