package com.tencent.ysdk.shell.module.user.impl.guest.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

/**
 * The server's answer to a guest login: on ret 0, the guest's open id (new or the one sent), pf,
 * pf key, registration channel and pay token.
 */
public class GuestUserLoginResponse extends HttpResponse {
    public JSONObject loginJudge;
    public JSONObject visitorLogin;
    public String openid = "";
    public String pf = "";
    public String pf_key = "";
    public String regChannel = "";
    public String token = "";
    public long token_expire;

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        if (ret == 0) {
            loginJudge = json.optJSONObject("loginJudge");
            visitorLogin = json.optJSONObject("visitorLogin");
            openid = json.optString("openid");
            pf = json.optString("pf");
            pf_key = json.optString("pfkey");
            regChannel = json.optString("regChannel");
            token = json.optString("token");
            token_expire = json.optLong("token_expire");
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&openid=" + openid + "&pf=" + pf + "&regChannel=" + regChannel;
    }
}
