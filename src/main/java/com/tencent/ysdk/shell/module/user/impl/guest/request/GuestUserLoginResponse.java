package com.tencent.ysdk.shell.module.user.impl.guest.request;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.LoginCheckResponse;

/**
 * The server's answer to a guest login: on ret 0, the guest's open id (new or the one sent), pf,
 * pf key, registration channel and pay token.
 */
public class GuestUserLoginResponse extends LoginCheckResponse {
    public String openid = "";
    public String token = "";
    public long token_expire;

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseJson(json);
        if (ret == 0) {
            openid = json.optString("openid");
            token = json.optString("token");
            token_expire = json.optLong("token_expire");
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&openid=" + openid;
    }
}
