package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

/**
 * A QQ login record: the access and pay tokens with their expiry times (epoch seconds, 0 unknown).
 */
public class QQUserLoginRet extends UserLoginRet {
    public String access_token = "";
    public long access_token_expire;
    public String pay_token = "";
    public long pay_token_expire;

    public QQUserLoginRet() {
        platform = ePlatform.QQ.val();
    }

    /**
     * Puts the two tokens in the token list that getAccessToken and getPayToken read.
     */
    public void syncTokens() {
        token.clear();
        token.add(new UserToken(UserToken.TYPE_QQ_ACCESS, access_token, access_token_expire));
        token.add(new UserToken(UserToken.TYPE_PAY, pay_token, pay_token_expire));
    }
}
