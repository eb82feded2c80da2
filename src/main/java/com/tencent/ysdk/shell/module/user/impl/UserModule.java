/*
 * Routes account operations (login, login from a local or launch record, logout, record and
 * relation queries, wakeup intents) to the QQ, WX, guest and free-login platform APIs, and relays
 * their results to the game. Each platform reports back through its own listener here, which maps
 * the platform's flag codes, may adjust mLoginPlatform and the UserTask timer task, and then calls
 * notifyLogin, notifyRelation or notifyWakeup. Those post a Message to a Handler on the UI looper,
 * whose async counterparts pass the result to the game's UserListener, or to UserNativeListener
 * when none is set. init must run before any notification because it creates mUiHandler and
 * registers the listeners. handleIntent classifies a wakeup into mWakeUpLoginType, and onResume
 * consumes that value and resets it to 103004.
 */
package com.tencent.ysdk.shell.module.user.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;
import com.tencent.ysdk.shell.module.user.UserInterface;
import com.tencent.ysdk.shell.module.user.UserNativeListener;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Module registered under the name "user" in the constructor; its state is the last known login
 * platform, the launch and start platforms, and the pending wakeup login type.
 */
public class UserModule extends Module implements UserInterface {
    public static final String LOG_TAG = "YSDK.UserModule";

    /**
     * Game callback target; when null, the async notify methods fall back to UserNativeListener,
     * and autoLoginByYSDK will not fire.
     */
    private UserListener mUserListener = null;
    /**
     * Created in init; every notify method dereferences it, so results must not be produced before
     * init.
     */
    private Handler mUiHandler = null;
    /**
     * Starts as None, is restored in init from stored records, and is then rewritten by login, by
     * the QQ/WX/guest listeners and by notifyLogin from ret.platform; it selects which API
     * loginWithLocalRecord, getLoginRecord and loginWithLaunchRecord use.
     */
    private ePlatform mLoginPlatform = ePlatform.None;
    /**
     * Stays None until a QQ or WX handler accepts an intent in handleIntent.
     */
    private ePlatform mLaunchPlatform = ePlatform.None;
    /**
     * Null means not yet decided; every assignment is guarded by a null check, so the first value
     * set (from handleIntent or getStartPlatform) is kept for the module's lifetime.
     */
    private ePlatform mStartPlatForm = null;
    /**
     * Holds one of the 10300x codes from getWakeUpLoginType; onResume logs in with the launch
     * record only for 103002 and then resets it to 103004, so one launch record is acted on once.
     */
    private int mWakeUpLoginType = 103001;

    /**
     * Message.what values decoded by HandlerInUI.
     */
    private static final int MSG_NOTIFY_LOGIN = 1;
    private static final int MSG_NOTIFY_WAKEUP = 2;
    private static final int MSG_NOTIFY_RELATION = 3;
    /**
     * Set after the first YSDKApi.autoLogin call so that later setUserListener calls do not
     * trigger it again.
     */
    private boolean hadAutoLoginByYSDK = false;

    public UserModule() {
        name = "user";
    }

    @Override
    public void init() {
        super.init();

        Logger.d(LOG_TAG, "UserModule init start");
        //get a looper for ui main thread
        Looper loop = YSDKSystem.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_UI);
        // Binding to the UI looper means platform results produced on any thread reach the game's
        // listener on that looper's thread.
        mUiHandler = new HandlerInUI(loop);

        //set user listener to platform module.
        QQUserApi.getInstance().setUserListener(new QQUserListenerImp());
        // Each API gets its own listener so its raw flags go through the matching map method
        // before the game sees them.
        WXUserApi.getInstance().setUserListener(new WXUserListenerImp());
        GuestUserApi.getInstance().setUserListener(new GuestUserListenerImp());
        FreeLoginUserApiImpl.getInstance().setUserListener(new FreeLoginListenerImp());

        // A record with ret 0 counts as present. Only QQ present gives QQ, only WX gives WX, both
        // present picks the newer update_timestamp with ties going to WX, and neither leaves None.
        // Example: QQ timestamp 200 and WX 100 gives QQ. Guest and free-login records are not
        // consulted here.
        UserLoginRet qqLogin = QQUserApi.getInstance().getLoginRecord();
        UserLoginRet wxLogin = WXUserApi.getInstance().getLoginRecord();

        if (qqLogin.ret == 0 && wxLogin.ret != 0) {
            mLoginPlatform = ePlatform.QQ;
        } else if (qqLogin.ret != 0 && wxLogin.ret == 0) {
            mLoginPlatform = ePlatform.WX;
        } else if (qqLogin.ret == 0 && wxLogin.ret == 0) {
            if (qqLogin.update_timestamp > wxLogin.update_timestamp) {
                mLoginPlatform = ePlatform.QQ;
            } else {
                mLoginPlatform = ePlatform.WX;
            }
        }
        Logger.d(LOG_TAG, "UserModule init end：" + mLoginPlatform.platformStr());

    }

    /**
     * Unpacks msg.obj by msg.what and calls the matching async method; an unknown what is ignored.
     */
    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            int messageId = msg.what;
            switch (messageId) {
            case MSG_NOTIFY_LOGIN:
                UserLoginRet ret = (UserLoginRet) msg.obj;
                notifyLoginAsync(ret);
                break;
            case MSG_NOTIFY_WAKEUP:
                WakeupRet wcRet = (WakeupRet) msg.obj;
                notifyWakeupAsync(wcRet);
                break;
            case MSG_NOTIFY_RELATION:
                UserRelationRet rRet = (UserRelationRet) msg.obj;
                notifyRelationAsync(rRet);
                break;
            }
        }
    }

    /**
     * A mapped flag of 0 records QQ and schedules a UserTask; any other flag removes the UserTask
     * by name before the result is forwarded.
     */
    private class QQUserListenerImp implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            // The mapping is written into the ret object itself, so the game and the inner
            // listeners both receive the mapped code.
            userLoginRet.flag = mapQQUserFlag(userLoginRet.flag);
            switch (userLoginRet.flag) {
            case 0:
                mLoginPlatform = ePlatform.QQ;
                TaskManager.getInstance().addTask(new UserTask());
                break;
            default:
                TaskManager.getInstance().removeTask(UserTask.NAME);
                break;
            }
            // notifyLogin then replaces mLoginPlatform with the platform carried by the ret.
            notifyLogin(userLoginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            // Relation flags collapse to 0, 3201 or -1.
            userRelationRet.flag = mapRelationRetFlag(userRelationRet.flag);
            notifyRelation(userRelationRet);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            notifyWakeup(wakeupRet);
        }
    }

    /**
     * Same flow as the QQ listener, but mapWXUserFlag turns 102001 and 102002 into 0, so those
     * also record WX and start the UserTask.
     */
    private class WXUserListenerImp implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            userLoginRet.flag = mapWXUserFlag(userLoginRet.flag);
            switch (userLoginRet.flag) {
            case 0:
                mLoginPlatform = ePlatform.WX;
                TaskManager.getInstance().addTask(new UserTask());
                break;
            default:
                TaskManager.getInstance().removeTask(UserTask.NAME);
                break;
            }
            notifyLogin(userLoginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            userRelationRet.flag = mapRelationRetFlag(userRelationRet.flag);
            notifyRelation(userRelationRet);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            notifyWakeup(wakeupRet);
        }
    }

    /**
     * A mapped flag of 0 records Guest, but the UserTask is removed on every result, so a guest
     * login leaves no UserTask scheduled.
     */
    private class GuestUserListenerImp implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            userLoginRet.flag = mapGuestUserFlag(userLoginRet.flag);
            switch (userLoginRet.flag) {
            case 0:
                mLoginPlatform = ePlatform.Guest;
                break;
            default:
                break;
            }
            TaskManager.getInstance().removeTask(UserTask.NAME);
            notifyLogin(userLoginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            userRelationRet.flag = mapRelationRetFlag(userRelationRet.flag);
            notifyRelation(userRelationRet);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            notifyWakeup(wakeupRet);
        }
    }


    /**
     * Only maps the flag and removes the UserTask; the login platform is left to notifyLogin,
     * which takes it from the ret.
     */
    private class FreeLoginListenerImp implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            userLoginRet.flag = mapFreeLoginFlag(userLoginRet.flag);
            Logger.d("YSDK_LOGIN", "UserModule#OnLoginNotify>>>flag:" + userLoginRet.flag);
            TaskManager.getInstance().removeTask(UserTask.NAME);
            notifyLogin(userLoginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            userRelationRet.flag = mapRelationRetFlag(userRelationRet.flag);
            notifyRelation(userRelationRet);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            notifyWakeup(wakeupRet);
        }
    }

    private void autoLoginByYSDK() {
        // All four must hold: not done yet, the system is initialised, auto-login by YSDK is
        // enabled, and a game listener exists, so the auto-login result has someone to receive it.
        if(!hadAutoLoginByYSDK && YSDKSystem.getInstance().isInit() && YSDKSystem.getInstance().isAutoLoginByYSDK() && mUserListener != null){
            Logger.d("YSDK_LOGIN", "autologinByYSDK");
            YSDKApi.autoLogin();
            hadAutoLoginByYSDK = true;
        }
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "OK-setUserListener");
        // Messages already queued read mUserListener when they are handled, so they also go to
        // this new listener.
        mUserListener = listener;
        autoLoginByYSDK();
        Logger.d(LOG_TAG, "mUserListener = " + mUserListener.toString());
    }

    @Override
    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        Logger.d(LOG_TAG, "queryUserInfo");
        // Only QQ and WX are served; for other platforms nothing is called and the listener is not
        // notified.
        if (platform == ePlatform.QQ) {
            QQUserApi.getInstance().queryUserInfo(listener);
        } else if (platform == ePlatform.WX) {
            WXUserApi.getInstance().queryUserInfo(listener);
        }
    }

    @Override
    public void autoLogin() {
        // The switch defaults to true, so absent configuration leaves auto-login on; the true
        // argument marks the attempt as automatic for the platform API.
        if (Config.isSwitchEnabled("YSDK_AUTO_LOGIN_SWITCH", true)) {
            loginWithLocalRecord(true);
        } else {
            Logger.d(LOG_TAG, "ysdk auto login has been closed!");
        }
    }

    @Override
    public void login(ePlatform platform) {
        // Branch order matters. In sandbox, WX is always refused with flag 5002 and QQ is refused
        // with 5001 when it has no free-login info; both checks run before the
        // free-login check. A valid free-login record then takes precedence over the platform SDK
        // login.
        if (platform.val() == ePlatform.WX.val() && SandboxConfig.isSandboxEnv()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("packageName", SandboxConfig.getPackageName());
            PipeSender.getInstance().sendIPCEvent(303, params);//通知虚拟环境微信登录不支持
            notifyLoginUnSupport();
        } else if (platform.val() == ePlatform.QQ.val() && SandboxConfig.isSandboxEnv()
                && !FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(platform.val())) {
            // Sandbox QQ without free-login info: send IPC event 401 and report flag 5001.
            PipeSender.getInstance().sendIPCEvent(401, null);
            notifyNoLoginInfo();
        } else if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(platform.val(), true)) {
            FreeLoginUserApiImpl.getInstance().login(platform);
            // The platform is recorded before any result arrives; notifyLogin later overwrites it
            // with ret.platform.
            mLoginPlatform = (platform);
        } else if (platform == ePlatform.QQ) {
            QQUserApi.getInstance().login();
            mLoginPlatform = ePlatform.QQ;
        } else if (platform == ePlatform.WX) {
            WXUserApi.getInstance().login();
            mLoginPlatform = ePlatform.WX;
        } else if (platform == ePlatform.Guest) {
            GuestUserApi.getInstance().login();
            mLoginPlatform = ePlatform.Guest;
        } else {
            // Reached for None and any platform other than QQ, WX and Guest; no login result is
            // delivered to the game.
            Logger.d(LOG_TAG, "bad platform id");
        }
    }

    @Override
    public void localLogin() {
        loginWithLocalRecord(false);
    }

    /**
     * A valid free-login record for mLoginPlatform wins first; otherwise dispatch is by
     * mLoginPlatform, and isAuto is passed through unchanged to the chosen API.
     */
    private void loginWithLocalRecord(boolean isAuto) {
        Logger.w("YSDK_DOCTOR", "loginWithLocalRecord is auto：" + isAuto);
        if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val())) {

            FreeLoginUserApiImpl.getInstance().loginWithLocalRecord(isAuto);
        } else if (mLoginPlatform == ePlatform.QQ) {
            QQUserApi.getInstance().loginWithLocalRecord(isAuto);
        } else if (mLoginPlatform == ePlatform.WX) {
            WXUserApi.getInstance().loginWithLocalRecord(isAuto);
        } else if (mLoginPlatform == ePlatform.Guest) {
            // Guest has no local-record login here, and no callback reaches the game on this path.
            Logger.d("YSDK_LOGIN_GUEST", "last login platform guest");
            Logger.d("YSDK_DOCTOR", "loginWithLocalRecord，current login platform is guest");
        } else {
            // Example: with no stored QQ or WX record, init leaves None, and autoLogin ends here
            // with ret 1 and flag 3100 sent through notifyLogin.
            UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "loginWithLocalRecord use bad login platform ";
            notifyLogin(ret);
        }
    }

    @Override
    public void logout() {
        // Logs out of all four APIs whatever the current platform; mLoginPlatform is not reset
        // here.
        Logger.d(LOG_TAG, "logout");
        /**
         * 执行登出所有平台操作.
         */
        WXUserApi.getInstance().logout();
        QQUserApi.getInstance().logout();
        GuestUserApi.getInstance().logout();
        FreeLoginUserApiImpl.getInstance().logout();
        UserLoginRet ret = new UserLoginRet();
        // The result is built like the 3100 failure used elsewhere, with loginType 3, and goes
        // only to the inner listeners, not to the UI handler or the game's UserListener.
        ret.setLoginType(3);
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = "user logout";
        notifyLoginToInnerLoginListener(ret);
    }

    @Override
    public ePlatform getLoginPlatform() {
        return mLoginPlatform;
    }

    @Override
    public ePlatform getLaunchPlatform() {
        return mLaunchPlatform;
    }

    @Override
    public String getRegisterChannelId() {
        // Follows the same platform dispatch as getLoginRecord.
        return getLoginRecord().getRegChannel();
    }

    @Override
    public UserLoginRet getLoginRecord() {
        // Returns the current platform's record with its flag mapped the same way that platform's
        // listener maps live results; the mapped flag is written into the returned object.
        UserLoginRet userLoginRet = null;

        if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val())) {
            userLoginRet = FreeLoginUserApiImpl.getInstance().getLoginRecord();
            userLoginRet.flag = mapFreeLoginFlag(userLoginRet.flag);
        } else if (mLoginPlatform == ePlatform.QQ) {
            userLoginRet = QQUserApi.getInstance().getLoginRecord();
            userLoginRet.flag = mapQQUserFlag(userLoginRet.flag);
        } else if (mLoginPlatform == ePlatform.WX) {
            userLoginRet = WXUserApi.getInstance().getLoginRecord();
            userLoginRet.flag = mapWXUserFlag(userLoginRet.flag);
        } else if (mLoginPlatform == ePlatform.Guest) {
            userLoginRet = GuestUserApi.getInstance().getLoginRecord();
            userLoginRet.flag = mapGuestUserFlag(userLoginRet.flag);
        } else {
            // With no recognised platform, a new record with ret 1 and flag 3100 is returned.
            Logger.d(LOG_TAG, "login platform is null");
            userLoginRet = new UserLoginRet();
            userLoginRet.ret = 1;
            userLoginRet.flag = 3100;
        }
        return userLoginRet;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The raw intent is logged only in the dev environment.
	    if(YSDKSystem.getInstance().isDev()){//intent 只在开发环境打印
            Logger.d("YSDK_DOCTOR", data);
        }
	    // Both the QQ and the free-login APIs are offered the result, QQ first; their return
	    // values are only logged.
	    Logger.d("YSDK_DOCTOR", "QQLogin onActivityResult:" + QQUserApi.getInstance().onActivityResult(requestCode, resultCode, data));
        Logger.d("YSDK_DOCTOR", "QQLogin onActivityResult:" + FreeLoginUserApiImpl.getInstance().onActivityResult(requestCode, resultCode, data));
	}
	
	
	/**
	 * Compares the stored record with the launch record of mLoginPlatform (not mLaunchPlatform).
	 * When mLoginPlatform is neither QQ nor WX, both records stay null, so both count as invalid
	 * and the result is 103001. Example: local QQ open_id "a" and launch open_id "a" give 103002.
	 */
	private int checkWakeUpLoginType() {
        int loginType = 103001;

        if(mLoginPlatform == ePlatform.None && mLaunchPlatform == ePlatform.None) {
            loginType = 103001;
        } else {
            boolean localVaild = true;
            boolean launchVaild = true;
            boolean sameUser = true;
            UserLoginRet localRet = null;
            UserLoginRet launchRet = null;
            if(mLoginPlatform == ePlatform.QQ) {
                localRet = QQUserApi.getInstance().getLoginRecord();
                launchRet = QQUserApi.getInstance().getLaunchRecord();
            } else if(mLoginPlatform == ePlatform.WX) {
                localRet = WXUserApi.getInstance().getLoginRecord();
                launchRet = WXUserApi.getInstance().getLaunchRecord();
            }
            // A record is valid only if it exists and its open_id is not empty.
            localVaild = localRet != null && !YSDKTextUtils.ckIsEmpty(localRet.open_id);
            launchVaild = launchRet != null && !YSDKTextUtils.ckIsEmpty(launchRet.open_id);
            // sameUser can be true only when both are valid; the short circuit keeps equals from
            // running on a null record.
            sameUser = (localVaild && launchVaild) && localRet.open_id.equals(launchRet.open_id);
            Logger.d(LOG_TAG, "localVaild:" + localVaild + ";launchVaild:"+launchVaild + ";sameUser:" + sameUser);

            loginType = getWakeUpLoginType(localVaild, launchVaild, sameUser);
        }
        return loginType;
    }
	
	/*
    103001：本地没有登录态，启动也无登录态
    103002：启动有登录态，本地无登录态或启动用户和本地用户相同
    103003：本地有登录态，启动有登录态，启动用户和本地用户不相同
    103004：本地有登录态，启动无登录态
    */
    private int getWakeUpLoginType(boolean localVaild, boolean launchVaild, boolean sameUser) {
        // Local invalid gives 103002 if the launch record is valid, else 103001; local valid gives
        // 103002 for the same user, 103003 for a different user, and 103004 without a launch
        // record. sameUser is consulted only when both are valid.
        int loginType = 103001;

        if(!localVaild) {
            loginType = launchVaild ? 103002 : 103001;
        } else {
            if(launchVaild) {
                loginType = sameUser ? 103002 : 103003;
            } else {
                loginType = 103004;
            }
        }

        return loginType;
    }

    @Override
    public void handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "handleIntent");

        // Without extras the start is treated as a normal launch: the start platform defaults to
        // None and the pending type becomes 103004, which onResume ignores.
        if (intent == null || intent.getExtras() == null) {
            Logger.d(LOG_TAG, "not start from special platform, local login");
            /*
			 * 不是从特定平台启动，走原有登录态
			 */
            Logger.d("YSDK_LOGIN_CORE", "local login");
            
            if(mStartPlatForm == null) {
                mStartPlatForm = ePlatform.None;
            }

            mWakeUpLoginType = 103004;
        } else {
            if(YSDKSystem.getInstance().isDev()) {
                Logger.d("YSDK_DOCTOR", intent);
            }
            // QQ is asked first; WX is tried only when QQ returns null.
            WakeupRet wakeUpRet = QQUserApi.getInstance().handleIntent(intent);
            if (wakeUpRet == null)
                {
                    Logger.d(LOG_TAG, "qq login handle intent is null");
                    wakeUpRet = WXUserApi.getInstance().handleIntent(intent);
                }
            if(wakeUpRet!= null) {
                Logger.d(LOG_TAG, wakeUpRet.toString());
                
                mLaunchPlatform = ePlatform.getEnum(wakeUpRet.platform);

                // Only the first handled intent sets the start platform; later wakeups change
                // mLaunchPlatform but not this.
                if(mStartPlatForm == null) {
                    mStartPlatForm = mLaunchPlatform;
                }
                int type;
                // Platform flags 103004 and 103002 are kept; any other flag is replaced by the
                // local comparison. Example: the platform says 103001, but the local QQ record and
                // launch record share an open_id, so type becomes 103002.
                if(103004 != wakeUpRet.flag && 103002 != wakeUpRet.flag) {
                    type = checkWakeUpLoginType();
                    wakeUpRet.flag = type;
                } else {
                    type = wakeUpRet.flag;
                }
                // notifyWakeup rewrites wakeUpRet.flag to a 330x code, so type is captured first
                // to keep mWakeUpLoginType in the 10300x range that onResume tests.
                notifyWakeup(wakeUpRet);
                
                mWakeUpLoginType = type;     
                Logger.d("YSDK_LOGIN_CORE", "login from special platform " + mLaunchPlatform.name() + " , loginType " + mWakeUpLoginType);
                Logger.d(LOG_TAG, "mWakeUpLoginType:"+mWakeUpLoginType);     
                    
            }else {
                // Neither API handled the intent, so it is treated like a normal launch.
                Logger.w(LOG_TAG, "wx handleIntent ret is null");
                if(mStartPlatForm == null) {
                    mStartPlatForm = ePlatform.None;
                }
                Logger.d("YSDK_LOGIN_CORE", "qq wx not handle intent");
                mWakeUpLoginType = 103004;
            }

            
            
        }
        
    }

    @Override
    public void onResume(Activity activity) {
        Logger.d("YSDK_DOCTOR", "onResume:" + mWakeUpLoginType);
        Logger.d("YSDK_LOGIN_CORE", "onResume login type " + mWakeUpLoginType);
        // Only 103002 triggers a launch-record login; 103001, 103003 and 103004 do nothing here.
        switch(mWakeUpLoginType) {
        case 103002:
            loginWithLaunchRecord();
            break;
        default:
            break;
        }
        // The reset stops a later resume without a new intent from logging in again.
        mWakeUpLoginType = 103004;
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public boolean switchUser(boolean useLaunchRecord) {
        // true logs in from the launch record, false from the local record; the pending wakeup
        // type is cleared either way and the method returns true in every case.
        if(useLaunchRecord) {
            loginWithLaunchRecord();
        } else {
                loginWithLocalRecord(false);
            }
        mWakeUpLoginType = 103004;
        return true;
    }

    private void loginWithLaunchRecord() {
        // Free-login validity is checked against mLoginPlatform, but the fallback branches on
        // mLaunchPlatform; only WX supports launch-record login here.
        if(FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val())) {
            FreeLoginUserApiImpl.getInstance().loginWithLaunchRecord();
        } else {
            if(mLaunchPlatform == ePlatform.WX) {
                Logger.d("YSDK_LOGIN_CORE", "wx login with record");
                WXUserApi.getInstance().loginWithLaunchRecord();
            } else {
                // Any launch platform other than WX gets ret 1 and flag 3100 through notifyLogin.
                UserLoginRet ret = new UserLoginRet();
                ret.ret = 1;
                ret.flag = 3100;
                notifyLogin(ret);
            }
            
        }
    }


    private void notifyLogin(UserLoginRet userLoginRet) {

        // A null result becomes a failure with ret 1 and flag -1 and leaves mLoginPlatform
        // unchanged; a non-null result sets mLoginPlatform from its platform field.
        if (userLoginRet == null) {
            userLoginRet = new UserLoginRet();
            userLoginRet.ret = 1;
            userLoginRet.flag = -1;
            userLoginRet.msg = "notify game login ret is null";
        } else {
            /*
              * 记录登录平台信息
              */
            mLoginPlatform = ePlatform.getEnum(userLoginRet.platform);
        }
        Logger.d("YSDK_LOGIN", "UserModule#OnLoginNotify>>>ret:" + userLoginRet.ret);
        Message msg = new Message();
        msg.obj = userLoginRet;
        msg.what = MSG_NOTIFY_LOGIN;
        // The game listener runs later on the UI looper, while the inner listeners below run
        // immediately on the calling thread, so they may see the result first.
        mUiHandler.sendMessage(msg);
        notifyLoginToInnerLoginListener(userLoginRet);
    }

    private void notifyLoginToInnerLoginListener(UserLoginRet ret) {
        // A null or empty inner listener list means nothing is called.
        if(UserApi.getInnerLoginListener() != null && UserApi.getInnerLoginListener().size() > 0) {
            for(UserInnerLoginListener inner : UserApi.getInnerLoginListener()) {
                if(YSDKSystem.getInstance().isDebug()) {
                    Logger.d(UserModule.LOG_TAG, inner.getClass().toString());
                }
                inner.OnLoginNotify(ret);                
            }
        }
    }
    
    /**
     * 通知开发者登录结果
     * @param userLoginRet
     */
    @Override
    public void notifyLoginAsync(UserLoginRet userLoginRet) {
    	// Runs on the UI looper via HandlerInUI. Tips are shown before dispatch.
    	Logger.d(LOG_TAG, "notifyLoginAsync start " + userLoginRet.toString());
        Logger.d("YSDK_DOCTOR", "OK-notifyGameLoginAsync");
        UserTips.showLoginNotifyTips();
        if (mUserListener != null) {
            mUserListener.OnLoginNotify(userLoginRet);
            Logger.d(LOG_TAG, "mUserListener.OnLoginNotify");
        } else {
            try {
                // Without a Java listener the native bridge is tried; an UnsatisfiedLinkError is
                // caught and only a warning logged, so the result is then dropped.
                UserNativeListener.OnLoginNotify(userLoginRet);
                Logger.d(LOG_TAG, "UserNativeListener.OnLoginNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger.d(LOG_TAG, "notifyLoginAsync finished");
    }

    /**
     * 通知开发者拉起结果
     * @param wakeupRet
     */
    private void notifyWakeup(WakeupRet wakeupRet) {
        // The mapping is applied only to a non-null result; the message is posted either way.
        if(wakeupRet != null) {
            // 103002 and 103004 become 3302, 103003 becomes 3303, and anything else becomes 3301.
            wakeupRet.flag = mapWakeupRetFlag(wakeupRet.flag);
        }
        Message msg = new Message();
        msg.obj = wakeupRet;
        msg.what = MSG_NOTIFY_WAKEUP;
        mUiHandler.sendMessage(msg);
    }
    
    /**
     * 通知开发者拉起结果
     * @param wakeupRet
     */
    private void notifyWakeupAsync(WakeupRet wakeupRet) {
    	 // Same dispatch order as notifyLoginAsync: tips, then the Java listener, else the native
    	 // bridge.
    	 Logger.d(LOG_TAG, "notifyWakeupAsync start " + wakeupRet.toString());
        UserTips.showWakeupNotifyTips();
        Logger.d("YSDK_DOCTOR", "OK-notifyWakeupAsync");
        if (mUserListener != null) {
            mUserListener.OnWakeupNotify(wakeupRet);
            Logger.d(LOG_TAG, "mUserListener.OnWakeupNotify");
        } else {
            try {
                UserNativeListener.OnWakeupNotify(wakeupRet);
                Logger.d(LOG_TAG, "mUserListener.OnWakeupNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }


        Logger.d(LOG_TAG, "notifyWakeupAsync finished");
    }

    @Override
    public Object getPlatformObject(ePlatform platform) {
        // Returns the underlying QQ or WX API object; every other platform gets null.
        Logger.d(LOG_TAG, "getPlatformObject:" + platform.pfStr());
        Object platformObject = null;
        if (platform == ePlatform.QQ) {
            platformObject = QQUserApi.getInstance().getQQApi();
        } else if (platform == ePlatform.WX) {
            platformObject = WXUserApi.getInstance().getWXApi();
        } else {
            Logger.d(LOG_TAG, "bad request platformid ");
        }
        return platformObject;
    }

    private void notifyRelation(UserRelationRet userRelationRet) {
        Message msg = new Message();
        msg.obj = userRelationRet;
        msg.what = MSG_NOTIFY_RELATION;
        // The message is posted before the player cache is updated, so the game callback runs
        // later on the UI looper.
        mUiHandler.sendMessage(msg);
            // For a successful result with info_type 1, the first person's openId, nickName and
            // pictureMiddle are cached in YSDKPlayer; a null or empty persons list throws inside
            // the try and is only printed.
            if(userRelationRet.ret == 0 && 1 == userRelationRet.info_type){
                try {
                    PersonInfo info = userRelationRet.persons.firstElement();
                    YSDKPlayer.getInstance().setPlayerInfo(info.openId, info.nickName, info.pictureMiddle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
    }
    
    /**
     * 通知用户关系结果
     * @param userRelationRet
     */
    private void notifyRelationAsync(UserRelationRet userRelationRet) {
    	Logger.d("YSDK_DOCTOR", "OK-notifyGameRelationAsync");
        // Same dispatch order as notifyLoginAsync, with relation tips.
        Logger.d(LOG_TAG, "notifyRelationAsync start " + userRelationRet.flag);
        UserTips.showRelationNotifyTips();
        if (mUserListener != null) {
            mUserListener.OnRelationNotify(userRelationRet);
            Logger.d(LOG_TAG, "mUserListener.OnRelationNotify");
        } else {
            try {
                UserNativeListener.OnRelationNotify(userRelationRet);
                Logger.d(LOG_TAG, "UserNativeListener.OnRelationNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }
        Logger.d(LOG_TAG, "notifyRelationAsync finished");
    }


    @Override
    public ePlatform getStartPlatform() {
        // Defaults lazily to None, so callers get a non-null value.
        if(mStartPlatForm == null) {
            mStartPlatForm = ePlatform.None;
        }
        return mStartPlatForm;
    }

    //go sandbox
    private void notifyLoginUnSupport() {
        // Goes through notifyLogin, so both the game and the inner listeners receive the 5002
        // refusal.
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.ret = 1;
        userLoginRet.flag = 5002;
        userLoginRet.msg = "wx login is not support in sandbox";

        notifyLogin(userLoginRet);
    }

    private void notifyNoLoginInfo() {
        // Reported through notifyLogin with flag 5001, like the WX refusal above.
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.ret = 1;
        userLoginRet.flag = 5001;
        userLoginRet.msg = "sandbox login info not found";

        notifyLogin(userLoginRet);
    }

    /**
     * Flags in this set pass through mapWXUserFlag unchanged.
     */
    private boolean isReturnSourceFlag(int flag) {
        switch (flag) {
        case 2000:
        case 2001:
        case 2002:
        case 2003:
        case 3101:
        case 3103:
            return true;
        default:
            return false;
        }
    }

    private boolean isSucc(int flag) {
        // 0, 102001 and 102002 all count as success and map to 0.
        return flag == 0 ||
                flag == 102001 ||
                flag == 102002;
    }

    private boolean isTokenInvalid(int flag) {
        // 102003 and 3100 both map to 3100.
        return flag == 102003 ||
                flag == 3100;   //token无效
    }

    /*
     * 平台错误码加工
     */
    private int mapQQUserFlag(int flag) {
        // 0, 1001, 1004, 1005, 3101 and 3103 are kept; 3100, 101001 and 101002 become 3100;
        // everything else becomes 1002. Example: 101002 gives 3100, and 42 gives 1002.
        switch (flag) {
        case 0:
        case 1001:
        case 1004:
        case 1005:
        case 3101:
        case 3103:
            break;
        case 3100:
        case 101001:
        case 101002:
            flag = 3100;
            break;
        default:
            flag = 1002;
            break;
        }
        return flag;
    }

    /*
    * 平台错误码加工
    */
    int mapWXUserFlag(int flag) {
        // Checks run in order: success, pass-through, token invalid, else 2004. Example: 102002
        // gives 0, 2001 stays 2001, 102003 gives 3100, and 9 gives 2004.
        if(isSucc(flag)) {
            flag = 0;
        } else if(isReturnSourceFlag(flag)) {
            // 保留原错误码
        } else if(isTokenInvalid(flag)) {
            flag = 3100;
        } else {
            flag = 2004;
        }
        return flag;
    }


    /*
    * 平台错误码加工
    */
    private int mapFreeLoginFlag(int flag) {
        // 0 and 3100 are kept and anything else becomes 3104; getLoginRecord applies the same
        // mapping to stored free-login records.
        switch (flag) {
            case 0:
                flag = 0;
                break;
            case 3100:
                flag = 3100;
                break;
            default:
                flag = 3104;
                break;
        }
        return flag;
    }

    /*
    * guest user 错误码加工
    */
    private int mapGuestUserFlag(int flag) {
        // 0, 3100 and 3103 are kept and anything else becomes 3000.
        switch (flag) {
            case 0:
                flag = 0;
                break;
            case 3100:
                flag = 3100;
                break;
            case 3103:
                flag = 3103;
                break;
            default:
                flag = 3000;
                break;
        }
        return flag;
    }
    
    /*
    *用户关系错误码加工
    */
    private int mapRelationRetFlag(int flag) {
        Logger.d("mapRelationRetFlag:" + flag);
        // 0 and 3201 are kept and anything else becomes -1.
        switch (flag) {
        case 0:
        case 3201:
            break;
        default:
            flag = -1;
        }
        Logger.d("mapRelationRetFlag:" + flag);
        return flag;
    }
    
    /*
    *用户拉起错误码加工
    */
    private int mapWakeupRetFlag(int flag) {
        Logger.d("mapWakeupRetFlag:" + flag);
        // 3301 is the default, so 103001 and any unknown wakeup flag map to it.
        int tempFlag = 3301;
        switch (flag) {
        case 103002:
        case 103004:
            tempFlag = 3302;
            break;
        case 103003:
            tempFlag = 3303;
            break;
        }
        Logger.d("mapWakeupRetFlag:" + tempFlag);
        return tempFlag;
    }

}
