package com.tencent.ysdk.shell.module.user.impl.wx;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

/**
 * A WX login record: the access and refresh tokens with their expiry times (epoch seconds, 0
 * unknown).
 */
public class WXUserLoginRet extends UserLoginRet {
    public String access_token = "";
    public long access_token_expire;
    public String refresh_token = "";
    public long refresh_token_expire;

    public WXUserLoginRet() {
        platform = ePlatform.WX.val();
    }

    /**
     * Puts the two tokens in the token list that getAccessToken reads.
     */
    public void syncTokens() {
        token.clear();
        token.add(new UserToken(UserToken.TYPE_WX_ACCESS, access_token, access_token_expire));
        token.add(new UserToken(UserToken.TYPE_WX_REFRESH, refresh_token, refresh_token_expire));
    }
}
