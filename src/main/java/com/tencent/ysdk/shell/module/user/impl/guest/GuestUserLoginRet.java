package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A guest login record. Its pay token comes with each login and is not stored.
 */
public class GuestUserLoginRet extends UserLoginRet {
    public GuestUserLoginRet() {
        platform = ePlatform.Guest.val();
    }
}
