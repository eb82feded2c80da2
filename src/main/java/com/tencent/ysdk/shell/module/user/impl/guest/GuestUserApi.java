/*
 * Gives the rest of the SDK one entry point to the guest login module. The module is looked up by
 * name in ModuleManager on first use and cached once found. Each method loads the module and
 * forwards the call to it. When the lookup fails, the call is logged (as an error, or at debug
 * level for logout). A null result is not cached, so the lookup is tried again on the next call.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

/**
 * Facade over the module registered as "user_guest". Without the module each call only logs, and
 * getLoginRecord answers ret 1, flag 3100.
 */
public class GuestUserApi {
    private static final String TAG = "YSDK_LOGIN_GUEST";

    /**
     * volatile, together with the double check in getInstance, means no thread sees a partly built
     * instance.
     */
    private static volatile GuestUserApi instance;

    private UserInnerInterface mUserInnerInterfaceImp;

    private GuestUserApi() {
    }

    public static GuestUserApi getInstance() {
        if (instance == null) {
            synchronized (GuestUserApi.class) {
                if (instance == null) {
                    instance = new GuestUserApi();
                }
            }
        }
        return instance;
    }

    /**
     * A module registered under that name that does not implement UserInnerInterface is treated as
     * absent.
     */
    private UserInnerInterface getOrLoadUserInnerInterface() {
        if (mUserInnerInterfaceImp != null) {
            return mUserInnerInterfaceImp;
        }
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            Module module = manager.getModuleByName("user_guest");
            if (module instanceof UserInnerInterface) {
                mUserInnerInterfaceImp = (UserInnerInterface) module;
            }
        }
        return mUserInnerInterfaceImp;
    }

    public void setUserListener(UserListener listener) {
        UserInnerInterface inner = getOrLoadUserInnerInterface();
        if (inner != null) {
            inner.setUserListener(listener);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    public void login() {
        UserInnerInterface inner = getOrLoadUserInnerInterface();
        if (inner != null) {
            inner.login();
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    public void logout() {
        UserInnerInterface inner = getOrLoadUserInnerInterface();
        if (inner != null) {
            inner.logout();
        } else {
            Logger.d(TAG, CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    public UserLoginRet getLoginRecord() {
        UserInnerInterface inner = getOrLoadUserInnerInterface();
        if (inner != null) {
            return inner.getLoginRecord();
        }
        Logger.e(TAG, CommonUtils.getCommonNotifyMsg("getLoginRecord"));
        // The fallback record sets only ret 1 and flag 3100; it sets no msg and no platform.
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        return ret;
    }
}
