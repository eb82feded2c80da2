package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.LoginCheckResponse;

/**
 * The server's verdict on a WX login: on ret 0, the account's open id, its (renewed) tokens with
 * their expiry times (epoch seconds), pf, pf key and registration channel.
 */
public class WXUserCheckResponse extends LoginCheckResponse {
    public String openid = "";
    public String access_token = "";
    public long access_token_expire;
    public String refresh_token = "";
    public long refresh_token_expire;

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseJson(json);
        if (ret == 0) {
            openid = json.optString("openid");
            access_token = json.optString("access_token");
            access_token_expire = json.optLong("access_token_expire");
            refresh_token = json.optString("refresh_token");
            refresh_token_expire = json.optLong("refresh_token_expire");
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&openid=" + openid;
    }
}
