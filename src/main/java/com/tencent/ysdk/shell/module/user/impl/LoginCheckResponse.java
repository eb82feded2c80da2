package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

/**
 * What every login check reply carries on ret 0: the account's pf, pf key and registration
 * channel, and the anti-addiction rules (loginJudge, visitorLogin) that LoginRulesCallBack hands on.
 */
public class LoginCheckResponse extends HttpResponse {
    public JSONObject loginJudge;
    public JSONObject visitorLogin;
    public String pf = "";
    public String pf_key = "";
    public String regChannel = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        if (ret == 0) {
            loginJudge = json.optJSONObject("loginJudge");
            visitorLogin = json.optJSONObject("visitorLogin");
            pf = json.optString("pf");
            pf_key = json.optString("pfkey");
            regChannel = json.optString("regChannel");
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&pf=" + pf + "&regChannel=" + regChannel;
    }
}
