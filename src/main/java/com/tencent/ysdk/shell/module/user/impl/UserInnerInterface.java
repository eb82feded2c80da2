package com.tencent.ysdk.shell.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * What each platform login module (QQ, WX, guest, free login) offers to its facade. Results go to
 * the listener set with setUserListener.
 */
public interface UserInnerInterface {
    void login();

    void loginWithMemory();

    void loginWithLocalRecord(boolean isAuto);

    void loginWithLaunchRecord();

    void logout();

    UserLoginRet getLoginRecord();

    UserLoginRet getLaunchRecord();

    Object getPlatformObject();

    /**
     * @return the wakeup this intent carries for the platform, or null when it is not the
     * platform's intent
     */
    WakeupRet handleIntent(Intent intent);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void queryUserInfo(UserRelationListener listener);

    void setUserListener(UserListener listener);
}
