package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

/**
 * The server's verdict on a WX login: on ret 0, the account's open id, its (renewed) tokens with
 * their expiry times (epoch seconds), pf, pf key and registration channel.
 */
public class WXUserCheckResponse extends HttpResponse {
    public JSONObject loginJudge;
    public JSONObject visitorLogin;
    public String openid = "";
    public String access_token = "";
    public long access_token_expire;
    public String refresh_token = "";
    public long refresh_token_expire;
    public String pf = "";
    public String pf_key = "";
    public String regChannel = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        if (ret == 0) {
            loginJudge = json.optJSONObject("loginJudge");
            visitorLogin = json.optJSONObject("visitorLogin");
            openid = json.optString("openid");
            access_token = json.optString("access_token");
            access_token_expire = json.optLong("access_token_expire");
            refresh_token = json.optString("refresh_token");
            refresh_token_expire = json.optLong("refresh_token_expire");
            pf = json.optString("pf");
            pf_key = json.optString("pfkey");
            regChannel = json.optString("regChannel");
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&openid=" + openid + "&pf=" + pf + "&regChannel=" + regChannel;
    }
}
