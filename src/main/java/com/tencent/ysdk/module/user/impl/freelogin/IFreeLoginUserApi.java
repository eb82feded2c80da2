package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Free login (cloud game): the login info the host hands over, and the checks made on it.
 */
public interface IFreeLoginUserApi {
    String getLoginInfo();

    ePlatform getLoginPlatformFormInfo();

    boolean isDebug();

    boolean isFreeAutoLoginValid();

    /**
     * Logs in from the login info at once and copies the result into ret.
     *
     * @return the platform of the result
     */
    int loginBeforeCheck(ePlatform platform, UserLoginRet ret);

    void setLoginInfo(String loginInfo);
}
