/*
 * Builds free-login records from the cloud user id and token that FreeLoginUserApiImpl holds, with
 * no network request. All four login entry points go through loginWithInfo and differ only in the
 * login type they stamp: 0 for manual, 1 for the others. loginWithInfo keeps the result in
 * mLoginRet only when it succeeds, reports it as a stat event either way, and hands the listener a
 * copy. logout drops only the in-memory record, and no record is ever stored on disk.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Free login (cloud game): the host has already signed the user in and handed over the cloud user
 * id and token (FreeLoginUserApiImpl.setLoginInfo). A login turns them into a record, at once and
 * on the calling thread; the platform is stamped by FreeLoginUserApiImpl.
 */
public class FreeLoginUserModule extends Module implements UserInnerInterface {
    private static final String TAG = "YSDK_LOGIN_FREE";
    private static final String EVENT_FREE_LOGIN = "YSDK_User_Free_Login";
    /**
     * Login types stamped on the record: 0 when the game asks for a login, 1 for the memory,
     * local-record and launch-record paths.
     */
    private static final int LOGIN_TYPE_MANUAL = 0;
    private static final int LOGIN_TYPE_RECORD = 1;

    private UserListener mUserListener;
    /**
     * Holds the last successful login of this run; it is null until one succeeds and again after
     * logout.
     */
    private UserLoginRet mLoginRet;

    public FreeLoginUserModule() {
        name = "user_free_login";
    }

    @Override
    public void init() {
    }

    /**
     * Reports a free-login step; sec is the time in epoch seconds.
     */
    public static void reportFreeLoginEvent(FreeLoginRet ret, long sec) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ret", String.valueOf(ret.ret));
        params.put("flag", String.valueOf(ret.flag));
        FreeLoginUserApiImpl api = FreeLoginUserApiImpl.getInstance();
        // The platform and cloud user id in the event come from FreeLoginUserApiImpl's current
        // info, not from a record. sec is scaled back to milliseconds, so 12345 ms passed as 12 s
        // is reported as 12000 ms.
        StatHelper.reportApiEventWithDeviceInfo(EVENT_FREE_LOGIN, ret.flag, ret.msg,
                api.getLoginPlatformFormInfo().val(), api.getgOpenID(), params, sec * 1000L, true);
    }

    private void loginWithInfo(int loginType) {
        FreeLoginUserApiImpl api = FreeLoginUserApiImpl.getInstance();
        UserLoginRet ret = emptyRecord();
        ret.platform = api.getLoginPlatformFormInfo().val();
        // Both the id and the token must be non-empty. Otherwise the result is ret 1 and flag -1,
        // and mLoginRet keeps any earlier successful record.
        if (YSDKTextUtils.ckIsEmpty(api.getgOpenID()) || YSDKTextUtils.ckIsEmpty(api.getToken())) {
            ret.ret = 1;
            ret.flag = -1;
            ret.msg = "free login info has no cloud user id or token";
        } else {
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "success";
            ret.open_id = api.getgOpenID();
            // emptyRecord put a TYPE_FREE_LOGIN token in the record, and this sets that token's
            // value to the cloud token.
            ret.getTokenByType(UserToken.TYPE_FREE_LOGIN).value = api.getToken();
            ret.setLoginType(loginType);
            long now = System.currentTimeMillis();
            ret.create_timestamp = now;
            ret.update_timestamp = now;
            mLoginRet = ret;
        }
        // The stat event mirrors the record's ret, flag and msg for success and failure alike. It
        // is sent before the listener is told.
        FreeLoginRet event = new FreeLoginRet();
        event.ret = ret.ret;
        event.flag = ret.flag;
        event.msg = ret.msg;
        reportFreeLoginEvent(event, System.currentTimeMillis() / 1000L);
        Logger.d(TAG, "free login " + ret.ret);
        if (mUserListener != null) {
            // The listener gets a new object filled by copy rather than the stored record. With no
            // listener, the result is only reported and logged.
            mUserListener.OnLoginNotify(copy(ret));
        }
    }

    /**
     * A record that always holds a free-login token, which FreeLoginUserApiImpl retypes.
     */
    private static UserLoginRet emptyRecord() {
        UserLoginRet ret = new UserLoginRet();
        ret.token.add(new UserToken(UserToken.TYPE_FREE_LOGIN, "", 0));
        return ret;
    }

    private static UserLoginRet copy(UserLoginRet src) {
        UserLoginRet ret = new UserLoginRet();
        ret.copy(src);
        return ret;
    }

    @Override
    public void login() {
        loginWithInfo(LOGIN_TYPE_MANUAL);
    }

    @Override
    public void loginWithMemory() {
        loginWithInfo(LOGIN_TYPE_RECORD);
    }

    @Override
    public void loginWithLocalRecord(boolean isAuto) {
        loginWithInfo(LOGIN_TYPE_RECORD);
    }

    @Override
    public void loginWithLaunchRecord() {
        loginWithInfo(LOGIN_TYPE_RECORD);
    }

    @Override
    public void logout() {
        // FreeLoginUserApiImpl's id and token are left untouched, so the next login builds a
        // record from them again.
        mLoginRet = null;
    }

    /**
     * This run's free login; without one, ret 1 and flag 3100.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        if (mLoginRet != null) {
            return copy(mLoginRet);
        }
        UserLoginRet ret = emptyRecord();
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = "free login not done";
        return ret;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        // Unlike getLoginRecord, this returns null when no login has succeeded in this run.
        return mLoginRet == null ? null : copy(mLoginRet);
    }

    /**
     * Free login has no platform SDK object, no launch intent and no activity result to handle.
     */
    @Override
    public Object getPlatformObject() {
        return null;
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.d(TAG, "free login has no profile query");
    }

    @Override
    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }
}
