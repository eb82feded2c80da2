/*
 * Logs a device in as a guest. login reads the last stored guest account and sends its open id and
 * registration channel to the server. On success it stores the answer, keeps it in mLoginRet,
 * passes it to the anti-addiction rules as a visitor login, and notifies the listener. Each of the
 * four login entry points runs the same server round trip, because there is no local-only guest
 * login. logout clears both the stored table and the in-memory record.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.user.impl.LoginRulesCallBack;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

/**
 * Guest login: the server gives this device a guest account (the stored one when there is one),
 * kept in guest_user_info. The pay token of the login is held in memory only.
 */
public class GuestUserModule extends Module implements UserInnerInterface {
    private static final String TAG = "YSDK_LOGIN_GUEST";

    private UserListener mUserListener;
    private GuestUserLoginRet mLoginRet;

    public GuestUserModule() {
        name = "user_guest";
    }

    @Override
    public void init() {
    }

    @Override
    public void login() {
        // The stored account's open id is sent so the server can return the same guest. Its
        // registration channel is copied onto the new record, so a failed login still carries it.
        GuestUserLoginRet last = GuestUserTableModel.readLastUserLoginRet();
        final GuestUserLoginRet ret = new GuestUserLoginRet();
        ret.setRegChannel(last.getRegChannel());
        YSDKServer.getInstance().doRequest(new GuestUserLoginRequest(last.open_id, last.getRegChannel(),
                new HttpResponseHandler<GuestUserLoginResponse>() {
                    @Override
                    public void onResponse(GuestUserLoginResponse response) {
                        Logger.d(TAG, "guest login " + response);
                        if (response.ret != 0) {
                            ret.ret = 1;
                            // A server failure that reports flag 0 is passed on as -1, so
                            // listeners never see ret 1 with flag 0. This failure record goes to
                            // the listener as it is, without a copy.
                            ret.flag = response.flag == 0 ? -1 : response.flag;
                            ret.msg = response.msg;
                            notifyLogin(ret);
                            return;
                        }
                        ret.open_id = response.openid;
                        ret.pf = response.pf;
                        ret.pf_key = response.pf_key;
                        // An empty channel from the server keeps the stored one.
                        if (response.regChannel.length() > 0) {
                            ret.setRegChannel(response.regChannel);
                        }
                        ret.token.add(new UserToken(UserToken.TYPE_PAY, response.token, response.token_expire));
                        // The record is saved before the timestamps are set. create_timestamp is
                        // then read back from the table, so it is whatever the table keeps for
                        // this account rather than the current time.
                        GuestUserTableModel.saveUserLoginRet(ret);
                        ret.create_timestamp = GuestUserTableModel.readLastUserLoginRet().create_timestamp;
                        ret.update_timestamp = System.currentTimeMillis();
                        ret.ret = 0;
                        ret.flag = 0;
                        ret.msg = "success";
                        mLoginRet = ret;
                        // The rules check runs before the listener hears of the login. Its relogin
                        // action runs this whole login, server request included, again.
                        LoginRulesCallBack.check(response.loginJudge, response.visitorLogin, true,
                                ret, GuestUserModule.this::login);
                        // The listener gets a copy, while mLoginRet keeps the object that was
                        // handed to the rules check.
                        notifyLogin(copy(ret));
                    }
                }));
    }

    private void notifyLogin(UserLoginRet ret) {
        if (mUserListener != null) {
            mUserListener.OnLoginNotify(ret);
        } else {
            Logger.w(TAG, "no listener for " + ret);
        }
    }

    private static GuestUserLoginRet copy(UserLoginRet src) {
        GuestUserLoginRet ret = new GuestUserLoginRet();
        ret.copy(src);
        return ret;
    }

    @Override
    public void loginWithMemory() {
        login();
    }

    @Override
    public void loginWithLocalRecord(boolean isAuto) {
        login();
    }

    @Override
    public void loginWithLaunchRecord() {
        login();
    }

    @Override
    public void logout() {
        GuestUserTableModel.clearUserLoginRet();
        mLoginRet = null;
    }

    /**
     * This run's guest login; without one, the stored account with ret 1 and flag 3100.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        if (mLoginRet != null) {
            return copy(mLoginRet);
        }
        // Even when no login has happened, the stored account's fields come back, stamped with the
        // Guest platform.
        GuestUserLoginRet ret = GuestUserTableModel.readLastUserLoginRet();
        ret.platform = ePlatform.Guest.val();
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = "guest not logged in";
        return ret;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        // handleIntent never records a launch for guests, so there is no launch record.
        return null;
    }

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
        Logger.d(TAG, "guests have no profile");
    }

    @Override
    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }
}
