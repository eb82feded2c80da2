package com.tencent.ysdk.shell.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;

/**
 * What the "realName" module offers: the registration page, the registration request and the
 * result for the login module that asked for the page.
 */
public interface RealNameInterface {

    ePlatform getUserLoginPltform();

    String getUserNickname();

    void notifyRegisterRealNameToLoginModule(BaseRet ret);

    void registerRealName(RegisterRealNameRequestPara para, RealNameInnerListener listener);

    void showRegisterPage(ePlatform currentPlatform, String token_key, String token, String user_extra,
                          RealNameInnerListener listener);
}
