/*
 * Declares what the user module implements for UserApi. It starts logins (automatic, by platform,
 * local), logs out and switches users, and tells which platform is in use along with the current
 * login record. It also takes the activity's intents, results and resume/pause events, sets the
 * game's listener, and queries user info by platform.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

/**
 * What the "user" module offers to UserApi.
 */
public interface UserInterface {
    void autoLogin();

    void login(ePlatform platform);

    void localLogin();

    void logout();

    ePlatform getLoginPlatform();

    ePlatform getLaunchPlatform();

    ePlatform getStartPlatform();

    UserLoginRet getLoginRecord();

    Object getPlatformObject(ePlatform platform);

    String getRegisterChannelId();

    void handleIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void queryUserInfo(ePlatform platform, UserRelationListener listener);

    void setUserListener(UserListener listener);

    boolean switchUser(boolean flag);

    void notifyLoginAsync(UserLoginRet userLoginRet);
}
