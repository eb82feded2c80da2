/*
 * Starts a WX login either through the installed WX app or, when it is missing, through a
 * server-signed QR-code auth, and funnels both into check. check has the server verify the code,
 * stores the resulting record and reports it through notifyLogin. init must run first, because
 * login and handleIntent use the API object it creates. Answers from the WX app arrive through
 * handleIntent, which hands them to onResp: a response whose state matches mPendingState completes
 * the pending login, and any other auth response becomes a launch record that
 * loginWithLaunchRecord later consumes. Stored-record logins and getLoginRecord share isValid to
 * judge the stored record.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXQueryUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserCheckRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserCheckResponse;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForLoginCodeRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForloginResponse;

import java.security.SecureRandom;

/**
 * WX login: an auth code from the WX app (or, without it, from a QR code scanned with WX on
 * another device) is exchanged by the server for tokens, and the record is kept in wx_user_info.
 * Results go to the listener with raw flags (0, 2002 cancel, 2003 denied, 2004 failure, 3100 no
 * valid record, or the server's flag).
 */
public class WXUserModule extends Module implements UserInnerInterface, IWXAPIEventHandler {
    private static final String TAG = "YSDK_USER_WX";
    private static final String SCOPE = "snsapi_userinfo";
    /**
     * Sent to the server as loginType and set on the reported record: manual for a fresh code from
     * a user-started auth, record for a stored or launch record.
     */
    private static final int LOGIN_TYPE_MANUAL = 0;
    private static final int LOGIN_TYPE_RECORD = 1;

    /**
     * Null until init runs; login, handleIntent and getPlatformObject rely on it.
     */
    private IWXAPI mWXApi;
    private String mAppId;
    private UserListener mUserListener;
    /**
     * State string of the outstanding app auth request. onResp treats only a response carrying
     * this exact state as the answer to login. It is cleared when that answer arrives or when the
     * request could not be sent.
     */
    private String mPendingState;
    /**
     * Launch account and its auth code, set by onResp for auths this app did not request, consumed
     * by loginWithLaunchRecord and cleared on logout.
     */
    private WXUserLoginRet mLaunchRecord;
    private String mLaunchCode;
    /**
     * Filled by onResp while handleIntent runs and returned by it; reset at the start of each
     * handleIntent call.
     */
    private WakeupRet mWakeup;
    /**
     * The QR dialog on screen, or null; onAuthFinish and the dialog's cancel listener both clear
     * it.
     */
    private Dialog mQrDialog;
    /**
     * Lets the scan-code auth and its dialog start on the main thread, whatever thread the server
     * answer comes on.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public WXUserModule() {
        name = "user_wx";
    }

    @Override
    public void init() {
        mAppId = YSDKSystem.getInstance().getWXAppId();
        mWXApi = WXAPIFactory.createWXAPI(YSDKSystem.getInstance().getApplicationContext(), mAppId, true);
        mWXApi.registerApp(mAppId);
    }

    @Override
    public void login() {
        // Without the WX app the login falls back to scanning a QR code with WX on another device.
        if (!mWXApi.isWXAppInstalled()) {
            Logger.d(TAG, "wx is not installed, scan-code login");
            scanCodeLogin();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        // A fresh random state per request, ysdk_ followed by up to 16 hex digits, so the answer
        // can be matched to this request.
        req.state = "ysdk_" + randomHex();
        mPendingState = req.state;
        // When WX will not take the request no answer will come, so the state is dropped and
        // failure 2004 is reported at once.
        if (!mWXApi.sendReq(req)) {
            mPendingState = null;
            notifyLoginFail(2004, "wx refused the auth request");
        }
    }

    private void scanCodeLogin() {
        // The same nonce goes to the server, which signs it, and to the auth call below, so it is
        // kept in a final local.
        final String noncestr = randomHex();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        YSDKServer.getInstance().doRequest(new WXUserScanForLoginCodeRequest(mAppId, mAppId, SCOPE, noncestr, timestamp,
                new HttpResponseHandler<WXUserScanForloginResponse>() {
                    @Override
                    public void onResponse(final WXUserScanForloginResponse response) {
                        // A server failure passes its own flag on, or 2004 when that flag is 0.
                        if (response.ret != 0) {
                            notifyLoginFail(response.flag == 0 ? 2004 : response.flag, response.msg);
                            return;
                        }
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The auth uses the server's timestamp and signature rather than
                                // the local timestamp sent with the request.
                                boolean started = DiffDevOAuthFactory.getDiffDevOAuth().auth(mAppId, SCOPE, noncestr,
                                        response.timestamp, response.signature, new ScanListener());
                                if (!started) {
                                    notifyLoginFail(2004, "scan-code auth did not start");
                                }
                            }
                        });
                    }
                }));
    }

    /**
     * Receives the scan-code auth progress; a finish ends in check on success or in a failure
     * report otherwise.
     */
    private class ScanListener implements OAuthListener {
        @Override
        public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
            showQrDialog(imgBuf);
        }

        @Override
        public void onQrcodeScanned() {
            Logger.d(TAG, "qr code scanned");
        }

        @Override
        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
            // The dialog is closed before the outcome is handled, whatever that outcome is.
            if (mQrDialog != null) {
                mQrDialog.dismiss();
                mQrDialog = null;
            }
            if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                check(authCode, new WXUserLoginRet(), LOGIN_TYPE_MANUAL);
            } else if (errCode == OAuthErrCode.WechatAuth_Err_Cancel || errCode == OAuthErrCode.WechatAuth_Err_Auth_Stopped) {
                notifyLoginFail(2002, "user cancelled wx scan-code login");
            } else {
                notifyLoginFail(2004, "wx scan-code login failed: " + errCode);
            }
        }
    }

    /**
     * Shows the QR code to scan; closing the dialog stops the auth.
     */
    private void showQrDialog(byte[] image) {
        // Both a live activity and a decodable image are needed; otherwise only a warning is
        // logged and the auth keeps running with no code on screen.
        Activity activity = YSDKSystem.getInstance().getActivity();
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        if (activity == null || bitmap == null) {
            Logger.w(TAG, "qr code can not be shown");
            return;
        }
        ImageView view = new ImageView(activity);
        view.setImageBitmap(bitmap);
        mQrDialog = new Dialog(activity);
        mQrDialog.setContentView(view);
        // Cancelling the dialog clears the field and stops the pending auth.
        mQrDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mQrDialog = null;
                DiffDevOAuthFactory.getDiffDevOAuth().stopAuth();
            }
        });
        mQrDialog.show();
    }

    /**
     * Has the server exchange the auth code (or, with code null, renew the tokens of ret); the
     * resulting record is stored and reported as a login.
     */
    private void check(String code, final WXUserLoginRet ret, final int loginType) {
        // A new code carries over the registration channel of the last stored record so the server
        // receives it; a renewal already holds it in ret.
        if (code != null) {
            ret.setRegChannel(WXUserTableModel.readLastUserLoginRet().getRegChannel());
        }
        YSDKServer.getInstance().doRequest(new WXUserCheckRequest(loginType, code, ret,
                new HttpResponseHandler<WXUserCheckResponse>() {
                    @Override
                    public void onResponse(WXUserCheckResponse response) {
                        Logger.d(TAG, "wx check " + response);
                        // Failures keep the same mapping as the signature request: the server
                        // flag, or 2004 when that flag is 0.
                        if (response.ret != 0) {
                            notifyLoginFail(response.flag == 0 ? 2004 : response.flag, response.msg);
                            return;
                        }
                        ret.open_id = response.openid;
                        ret.access_token = response.access_token;
                        ret.access_token_expire = response.access_token_expire;
                        // A renewal answer without a refresh token keeps the stored one and its
                        // expiry, so the record still passes isValid later.
                        if (!YSDKTextUtils.ckIsEmpty(response.refresh_token)) {
                            ret.refresh_token = response.refresh_token;
                            ret.refresh_token_expire = response.refresh_token_expire;
                        }
                        ret.pf = response.pf;
                        ret.pf_key = response.pf_key;
                        if (!YSDKTextUtils.ckIsEmpty(response.regChannel)) {
                            ret.setRegChannel(response.regChannel);
                        }
                        // The record is saved first and then read back, so the reported record
                        // carries the create and update timestamps held by the store.
                        WXUserTableModel.saveUserLoginRet(ret);
                        WXUserLoginRet stored = WXUserTableModel.readLastUserLoginRet();
                        ret.create_timestamp = stored.create_timestamp;
                        ret.update_timestamp = stored.update_timestamp;
                        ret.ret = 0;
                        ret.flag = 0;
                        ret.msg = "success";
                        ret.setLoginType(loginType);
                        // Must follow the token updates above, because getAccessToken reads the
                        // token list and not these fields.
                        ret.syncTokens();
                        // Login rules are checked on the filled record before the listener hears
                        // of the login; login is handed over as the callback for starting a new
                        // login.
                        LoginRulesCallBack.check(response.loginJudge, response.visitorLogin, false,
                                ret, WXUserModule.this::login);
                        notifyLogin(ret);
                    }
                }));
    }

    /**
     * Each failure is reported as a fresh record with ret 1, so no stale tokens reach the
     * listener.
     */
    private void notifyLoginFail(int flag, String msg) {
        Logger.d(TAG, "login failed " + flag + " " + msg);
        WXUserLoginRet ret = new WXUserLoginRet();
        ret.ret = 1;
        ret.flag = flag;
        ret.msg = msg;
        notifyLogin(ret);
    }

    private void notifyLogin(UserLoginRet ret) {
        // With no listener set, the result is only logged and then lost.
        if (mUserListener != null) {
            mUserListener.OnLoginNotify(ret);
        } else {
            Logger.w(TAG, "no listener for " + ret);
        }
    }

    /**
     * A record is usable when it has an open id and a refresh token that has not expired, with 0
     * counting as no known expiry. With now at 1000, an expiry of 1001 passes and 1000 fails. The
     * access token is not checked, because check renews it.
     */
    private static boolean isValid(WXUserLoginRet ret) {
        long now = System.currentTimeMillis() / 1000;
        return ret != null && !YSDKTextUtils.ckIsEmpty(ret.open_id) && !YSDKTextUtils.ckIsEmpty(ret.refresh_token)
                && (ret.refresh_token_expire == 0 || ret.refresh_token_expire > now);
    }

    private static String randomHex() {
        // A random 64-bit value as unsigned hex without leading zeros, so 1 to 16 characters.
        return Long.toHexString(new SecureRandom().nextLong());
    }

    @Override
    public void loginWithMemory() {
        loginWithLocalRecord(false);
    }

    @Override
    public void loginWithLocalRecord(boolean isAuto) {
        // An unusable stored record fails with 3100 without a server call; a usable one is renewed
        // through check with no code.
        WXUserLoginRet ret = WXUserTableModel.readLastUserLoginRet();
        if (!isValid(ret)) {
            notifyLoginFail(3100, "no valid wx login record");
            return;
        }
        check(null, ret, LOGIN_TYPE_RECORD);
    }

    /**
     * Logs in the account WX started the game with, exchanging the auth code it came with.
     */
    @Override
    public void loginWithLaunchRecord() {
        // The code is taken and cleared before any check, so each launch code is tried at most
        // once, even when the record is missing.
        String code = mLaunchCode;
        mLaunchCode = null;
        if (mLaunchRecord == null || YSDKTextUtils.ckIsEmpty(code)) {
            notifyLoginFail(3100, "no wx launch record");
            return;
        }
        check(code, mLaunchRecord, LOGIN_TYPE_RECORD);
    }

    @Override
    public void logout() {
        // Clears the stored record and the launch account and code, so a later
        // loginWithLaunchRecord fails with 3100.
        WXUserTableModel.clearUserLoginRet();
        mLaunchRecord = null;
        mLaunchCode = null;
    }

    /**
     * The stored record: ret 0 while its refresh token is unexpired, else ret 1 and flag 3100.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        WXUserLoginRet ret = WXUserTableModel.readLastUserLoginRet();
        // The token list is rebuilt below even for an invalid record, so it matches the fields the
        // caller receives.
        ret.platform = ePlatform.WX.val();
        if (isValid(ret)) {
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "success";
            ret.setLoginType(LOGIN_TYPE_RECORD);
        } else {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "no valid wx login record";
        }
        ret.syncTokens();
        return ret;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        return mLaunchRecord;
    }

    @Override
    public Object getPlatformObject() {
        return mWXApi;
    }

    /**
     * An auth answer to this app's request finishes the login (and returns null); any other auth
     * WX starts the game with is a launch with that account.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        // Cleared first, so a launch seen by an earlier call is not returned again. It stays null
        // when the intent carried the answer to this app's own request or a non-auth response.
        mWakeup = null;
        if (!mWXApi.handleIntent(intent, this)) {
            return null;
        }
        return mWakeup;
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.d(TAG, "wx request " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        // The state is cleared before the result is handled, so the pending login is answered only
        // once.
        if (mPendingState != null && mPendingState.equals(auth.state)) {
            mPendingState = null;
            // The WX error code picks the report: success goes to check with the code, cancel is
            // 2002, denied is 2003 and anything else is 2004.
            if (auth.errCode == BaseResp.ErrCode.ERR_OK) {
                check(auth.code, new WXUserLoginRet(), LOGIN_TYPE_MANUAL);
            } else if (auth.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                notifyLoginFail(2002, "user cancelled wx auth");
            } else if (auth.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                notifyLoginFail(2003, "user denied wx auth");
            } else {
                notifyLoginFail(2004, "wx auth failed " + auth.errCode);
            }
            return;
        }
        // Any other auth is a launch by WX. Its open id (empty if absent) and its code are kept
        // for loginWithLaunchRecord, and the wakeup reports ret 0 only when the auth succeeded.
        WXUserLoginRet launch = new WXUserLoginRet();
        launch.open_id = auth.openId == null ? "" : auth.openId;
        mLaunchRecord = launch;
        mLaunchCode = auth.code;
        mWakeup = new WakeupRet();
        mWakeup.platform = ePlatform.WX.val();
        mWakeup.ret = auth.errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1;
        mWakeup.flag = 0;
        mWakeup.msg = "started by wx";
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // WX answers come as intents through handleIntent, not as activity results.
        return false;
    }

    /**
     * Asks the server for the logged-in account's profile, then answers from the stored one.
     */
    @Override
    public void queryUserInfo(final UserRelationListener listener) {
        // Without a usable record no request is made, and the failure is answered at once.
        final UserLoginRet record = getLoginRecord();
        if (record.ret != 0) {
            answerUserInfo(record, listener);
            return;
        }
        // The request runs this callback after success and failure alike, so the listener is
        // answered from whatever profile is stored by then.
        YSDKServer.getInstance().doRequest(new WXQueryUserInfoRequest(record.open_id, record.getAccessToken(),
                new Runnable() {
                    @Override
                    public void run() {
                        answerUserInfo(record, listener);
                    }
                }));
    }

    private void answerUserInfo(UserLoginRet record, UserRelationListener listener) {
        UserRelationRet ret = new UserRelationRet();
        ret.platform = ePlatform.WX.val();
        ret.info_type = 1;
        // The profile is looked up only for a usable record and counts only with a nickname;
        // otherwise ret 1 and flag -1 are reported.
        UserInnerPersonInfo info = record.ret == 0 ? WXUserTableModel.readPersonInfoByOpenId(record.open_id) : null;
        if (info != null && !YSDKTextUtils.ckIsEmpty(info.nickName)) {
            ret.ret = 0;
            ret.flag = 0;
            ret.persons.add(info);
        } else {
            ret.ret = 1;
            ret.flag = -1;
            ret.msg = "no wx profile";
        }
        // The result goes to both the module's user listener and the caller's listener, each when
        // set.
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
