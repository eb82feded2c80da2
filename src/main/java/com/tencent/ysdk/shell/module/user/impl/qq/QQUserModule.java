/*
 * Logs users in with QQ in three ways: the sign-in page (login), the stored record
 * (loginWithLocalRecord and loginWithMemory), and the account QQ started the game with
 * (handleIntent, then loginWithLaunchRecord). All three paths pass a QQUserLoginRet to verify,
 * which hands the tokens to the Tencent object and asks the server to check them. Only a server
 * reply with ret 0 stores the record, fills its timestamps and token list, runs the anti-addiction
 * rules and notifies the listener. init must run before login, verify or logout, since they use
 * mTencent. getLoginRecord judges validity locally from the table, without asking the server.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.user.impl.LoginRulesCallBack;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQueryUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQureyUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

import org.json.JSONObject;

/**
 * QQ login: QQ's sign-in page gives the open id and tokens, the server checks them, and the record
 * is kept in qq_user_info. Results go to the listener with raw flags (0, 1001 cancel, 1002 failure,
 * 3100 no valid record, or the server's flag).
 */
public class QQUserModule extends Module implements UserInnerInterface {
    private static final String TAG = "YSDK_USER_QQ";
    private static final String SCOPE = "all";
    /**
     * Login types sent to the server check and stamped on the record: 0 for the sign-in page, 1
     * for stored and launch records.
     */
    private static final int LOGIN_TYPE_MANUAL = 0;
    private static final int LOGIN_TYPE_RECORD = 1;
    /** Extras of the intent QQ starts the game with. */
    private static final String QQ_PLATFORM_ID = "qq_m";
    private static final String EXTRA_PLATFORM_ID = "platformId";
    private static final String EXTRA_OPENID = "openid";
    private static final String EXTRA_ACCESS_TOKEN = "atoken";
    private static final String EXTRA_PAY_TOKEN = "ptoken";
    private static final String EXTRA_PF = "pf";
    private static final String EXTRA_PFKEY = "pfkey";

    /**
     * Set by init and used by login, verify, logout and getPlatformObject.
     */
    private Tencent mTencent;
    private UserListener mUserListener;
    /**
     * Set only by handleIntent and cleared only by logout. A failed verify leaves it in place.
     */
    private QQUserLoginRet mLaunchRecord;

    public QQUserModule() {
        name = "user_qq";
    }

    @Override
    public void init() {
        mTencent = Tencent.createInstance(YSDKSystem.getInstance().getQQAppId(),
                YSDKSystem.getInstance().getApplicationContext());
    }

    @Override
    public void login() {
        Logger.d(TAG, "login");
        mTencent.login(YSDKSystem.getInstance().getActivity(), SCOPE, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                onSignIn(response);
            }

            @Override
            public void onError(UiError error) {
                notifyLoginFail(1002, "qq sign-in error " + error.errorCode + ": " + error.errorMessage);
            }

            @Override
            public void onCancel() {
                notifyLoginFail(1001, "user cancelled qq sign-in");
            }
        });
    }

    private void onSignIn(Object response) {
        JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
        // The answer must be a JSONObject with ret 0 and a non-empty openid. Anything else,
        // including an answer that is not JSON, fails with flag 1002.
        if (json == null || json.optInt("ret", -1) != 0 || YSDKTextUtils.ckIsEmpty(json.optString("openid"))) {
            notifyLoginFail(1002, "qq sign-in answer is bad: " + response);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        QQUserLoginRet ret = new QQUserLoginRet();
        ret.open_id = json.optString("openid");
        ret.access_token = json.optString("access_token");
        ret.pay_token = json.optString("pay_token");
        // expires_in counts seconds from now: with now at 1000 and expires_in at 7776000, the
        // expiry is 7777000. The pay token is given the same expiry.
        ret.access_token_expire = now + json.optLong("expires_in");
        ret.pay_token_expire = ret.access_token_expire;
        ret.pf = json.optString("pf");
        ret.pf_key = json.optString("pfkey");
        // The sign-in answer carries no registration channel, so the stored account's channel is
        // carried over unless the server check returns one.
        ret.setRegChannel(QQUserTableModel.readLastUserLoginRet().getRegChannel());
        verify(ret, LOGIN_TYPE_MANUAL);
    }

    /**
     * Has the server check the record's tokens; a valid record is stored and reported as a login.
     */
    private void verify(final QQUserLoginRet ret, final int loginType) {
        // The Tencent object receives the open id and token before the server check, and keeps
        // them even if the check then fails.
        mTencent.setOpenId(ret.open_id);
        mTencent.setAccessToken(ret.access_token, String.valueOf(ret.access_token_expire));
        YSDKServer.getInstance().doRequest(new QQUserCheckRequest(loginType, ret,
                new HttpResponseHandler<QQUserCheckResponse>() {
                    @Override
                    public void onResponse(QQUserCheckResponse response) {
                        Logger.d(TAG, "qq check " + response);
                        if (response.ret != 0) {
                            // A server failure that reports flag 0 is passed on as 1002, so a
                            // failure never carries flag 0.
                            notifyLoginFail(response.flag == 0 ? 1002 : response.flag, response.msg);
                            return;
                        }
                        // Empty fields from the server keep the values already on the record.
                        if (!YSDKTextUtils.ckIsEmpty(response.pf)) {
                            ret.pf = response.pf;
                        }
                        if (!YSDKTextUtils.ckIsEmpty(response.pf_key)) {
                            ret.pf_key = response.pf_key;
                        }
                        if (!YSDKTextUtils.ckIsEmpty(response.regChannel)) {
                            ret.setRegChannel(response.regChannel);
                        }
                        // The record is saved, then read back, so the reported timestamps are the
                        // ones the table holds.
                        QQUserTableModel.saveUserLoginRet(ret);
                        QQUserLoginRet stored = QQUserTableModel.readLastUserLoginRet();
                        ret.create_timestamp = stored.create_timestamp;
                        ret.update_timestamp = stored.update_timestamp;
                        ret.ret = 0;
                        ret.flag = 0;
                        ret.msg = "success";
                        ret.setLoginType(loginType);
                        // syncTokens has to run before the rules check. LoginRulesCallBack reads
                        // getAccessToken and getPayToken from this record when it opens the
                        // real-name page.
                        ret.syncTokens();
                        LoginRulesCallBack.check(response.loginJudge, response.visitorLogin, false,
                                ret, QQUserModule.this::login);
                        notifyLogin(ret);
                    }
                }));
    }

    private void notifyLoginFail(int flag, String msg) {
        Logger.d(TAG, "login failed " + flag + " " + msg);
        QQUserLoginRet ret = new QQUserLoginRet();
        ret.ret = 1;
        ret.flag = flag;
        ret.msg = msg;
        notifyLogin(ret);
    }

    private void notifyLogin(UserLoginRet ret) {
        if (mUserListener != null) {
            mUserListener.OnLoginNotify(ret);
        } else {
            Logger.w(TAG, "no listener for " + ret);
        }
    }

    /**
     * A record is valid when it has an open id, an access token, and an expiry that is 0 or later
     * than now in epoch seconds. With now at 5000, an expiry of 5000 already counts as invalid.
     * The pay token is not checked.
     */
    private static boolean isValid(QQUserLoginRet ret) {
        long now = System.currentTimeMillis() / 1000;
        return ret != null && !YSDKTextUtils.ckIsEmpty(ret.open_id) && !YSDKTextUtils.ckIsEmpty(ret.access_token)
                && (ret.access_token_expire == 0 || ret.access_token_expire > now);
    }

    @Override
    public void loginWithMemory() {
        // A memory login also reads the stored record, with isAuto false.
        loginWithLocalRecord(false);
    }

    @Override
    public void loginWithLocalRecord(boolean isAuto) {
        QQUserLoginRet ret = QQUserTableModel.readLastUserLoginRet();
        if (!isValid(ret)) {
            notifyLoginFail(3100, "no valid qq login record");
            return;
        }
        // A stored record that passes the local check is still sent to the server, with login type
        // 1.
        verify(ret, LOGIN_TYPE_RECORD);
    }

    @Override
    public void loginWithLaunchRecord() {
        if (!isValid(mLaunchRecord)) {
            notifyLoginFail(3100, "no valid qq launch record");
            return;
        }
        verify(mLaunchRecord, LOGIN_TYPE_RECORD);
    }

    @Override
    public void logout() {
        QQUserTableModel.clearUserLoginRet();
        // The QQ SDK session is ended along with the stored record and the launch record.
        mTencent.logout(YSDKSystem.getInstance().getApplicationContext());
        mLaunchRecord = null;
    }

    /**
     * The stored record: ret 0 when it holds an unexpired access token, else ret 1 and flag 3100.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        QQUserLoginRet ret = QQUserTableModel.readLastUserLoginRet();
        // The record is stamped QQ whatever the table returned.
        ret.platform = ePlatform.QQ.val();
        if (isValid(ret)) {
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "success";
            ret.setLoginType(LOGIN_TYPE_RECORD);
        } else {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "no valid qq login record";
        }
        // Tokens are synced in both cases, so an invalid record still exposes its stored tokens
        // through the token list.
        ret.syncTokens();
        return ret;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        // The field is returned as it is; it is the same object that verify fills during a launch
        // login.
        return mLaunchRecord;
    }

    @Override
    public Object getPlatformObject() {
        return mTencent;
    }

    /**
     * Takes the account QQ started the game with as the launch record; null for other intents.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Only intents whose platformId extra is "qq_m" count. Other intents leave the existing
        // launch record as it was.
        if (extras == null || !QQ_PLATFORM_ID.equals(extras.getString(EXTRA_PLATFORM_ID))) {
            return null;
        }
        QQUserLoginRet launch = new QQUserLoginRet();
        // A missing extra becomes an empty string. With no access token, the record fails isValid
        // and loginWithLaunchRecord answers 3100. The intent carries no expiry, so the expiry
        // stays 0, which isValid treats as not expired.
        launch.open_id = nonNull(extras.getString(EXTRA_OPENID));
        launch.access_token = nonNull(extras.getString(EXTRA_ACCESS_TOKEN));
        launch.pay_token = nonNull(extras.getString(EXTRA_PAY_TOKEN));
        launch.pf = nonNull(extras.getString(EXTRA_PF));
        launch.pf_key = nonNull(extras.getString(EXTRA_PFKEY));
        launch.syncTokens();
        mLaunchRecord = launch;
        WakeupRet wakeup = new WakeupRet();
        wakeup.platform = ePlatform.QQ.val();
        wakeup.ret = 0;
        wakeup.flag = 0;
        wakeup.msg = "started by qq";
        return wakeup;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The sign-in answer comes through the login listener, never as an activity result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Asks the server for the logged-in user's profile; the result goes to the module listener
     * and, when given, to listener.
     */
    @Override
    public void queryUserInfo(final UserRelationListener listener) {
        // Validity comes from the stored record alone: ret 0 here means an access token that has
        // not expired locally, not that the server has confirmed it.
        final UserLoginRet record = getLoginRecord();
        if (record.ret != 0) {
            UserRelationRet ret = new UserRelationRet();
            ret.platform = ePlatform.QQ.val();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "not logged in with qq";
            notifyRelation(ret, listener);
            return;
        }
        YSDKServer.getInstance().doRequest(new QQQureyUserInfoRequest(record.open_id, record.getAccessToken(),
                new HttpResponseHandler<QQQueryUserInfoResponse>() {
                    @Override
                    public void onResponse(QQQueryUserInfoResponse response) {
                        UserRelationRet ret = new UserRelationRet();
                        ret.platform = ePlatform.QQ.val();
                        // Any nonzero server ret becomes 1, while the server's flag and msg are
                        // passed on unchanged. A success carries one person, a failure none.
                        ret.ret = response.ret == 0 ? 0 : 1;
                        ret.flag = response.flag;
                        ret.msg = response.msg;
                        ret.info_type = 1;
                        if (response.ret == 0) {
                            ret.persons.add(response.info);
                        }
                        notifyRelation(ret, listener);
                    }
                }));
    }

    private void notifyRelation(UserRelationRet ret, UserRelationListener listener) {
        // The module listener and the caller's listener receive the same object, the module
        // listener first. Either one may be absent.
        if (mUserListener != null) {
            mUserListener.OnRelationNotify(ret);
        }
        if (listener != null) {
            listener.OnRelationNotify(ret);
        }
    }

    @Override
    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }
}
