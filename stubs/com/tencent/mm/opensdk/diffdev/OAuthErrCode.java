/* Stand-in for the WX open library (not the real library): outcome of a scan-code auth. */
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK(0),
    WechatAuth_Err_NormalErr(-1),
    WechatAuth_Err_Cancel(-4),
    WechatAuth_Err_Auth_Stopped(-5);

    private final int mCode;

    OAuthErrCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
