/*
 * Keeps the platform, token key, token and user extra given when a login module opens the
 * registration page, and reuses them for the registration request and the nickname. The login
 * module's listener is held only until notifyRegisterRealNameToLoginModule hands it one result,
 * while registerRealName answers its own listener instead. Both post to a main-looper handler that
 * only init creates, so init must run before either is called.
 */
package com.tencent.ysdk.shell.module.realName.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.realName.RealNameInterface;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequest;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameResponse;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Module "realName": opens RegisterRealNameActivity for a login module, sends the form and
 * hands the page's outcome back to the login module that opened it. Listeners are called on the
 * main thread.
 */
public class RealNameModule extends Module implements RealNameInterface {
    private static final String TAG = "YSDK.RealNameModule";

    private Handler mUiHandler;
    /**
     * This is None until showRegisterPage sets a platform; after that it wins over the login
     * record's platform.
     */
    private ePlatform mPlatform = ePlatform.None;
    private String mTokenKey = "";
    private String mToken = "";
    private String mUserExtra = "";
    private RealNameInnerListener mLoginModuleListener;

    public RealNameModule() {
        name = "realName";
    }

    @Override
    public void init() {
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public ePlatform getUserLoginPltform() {
        if (mPlatform != ePlatform.None) {
            return mPlatform;
        }
        // Falls back to the login record's platform when no page has set one.
        return ePlatform.getEnum(UserApi.getInstance().getLoginRecord().platform);
    }

    /**
     * The name the login module passed as user_extra when it opened the page.
     */
    @Override
    public String getUserNickname() {
        return mUserExtra;
    }

    @Override
    public void notifyRegisterRealNameToLoginModule(final BaseRet ret) {
        Logger.d(TAG, "register real name result: " + ret);
        // The listener is taken and cleared before posting, so only the first result after a page
        // opens reaches it; later calls only log.
        final RealNameInnerListener listener = mLoginModuleListener;
        mLoginModuleListener = null;
        if (listener != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.OnRegisterRealNameNotify(ret);
                }
            });
        }
    }

    @Override
    public void registerRealName(RegisterRealNameRequestPara para, final RealNameInnerListener listener) {
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        ePlatform platform = mPlatform != ePlatform.None ? mPlatform : ePlatform.getEnum(loginRecord.platform);
        // The token key, token and user extra come from the last showRegisterPage call, and stay
        // empty strings if there was none.
        RegisterRealNameRequest request = new RegisterRealNameRequest(platform, loginRecord.open_id, mTokenKey,
                mToken, mUserExtra, para, new HttpResponseHandler<RegisterRealNameResponse>() {
            @Override
            public void onResponse(RegisterRealNameResponse response) {
                // The response's ret, flag and msg are copied into a plain BaseRet; with a null
                // listener the result is dropped.
                final BaseRet ret = new BaseRet();
                ret.ret = response.ret;
                ret.flag = response.flag;
                ret.msg = response.msg;
                if (listener != null) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnRegisterRealNameNotify(ret);
                        }
                    });
                }
            }
        });
        YSDKServer.getInstance().doRequest(request);
    }

    @Override
    public void showRegisterPage(ePlatform currentPlatform, String token_key, String token, String user_extra,
                                 RealNameInnerListener listener) {
        // Null arguments become None or "", so later requests never see null.
        mPlatform = currentPlatform == null ? ePlatform.None : currentPlatform;
        mTokenKey = token_key == null ? "" : token_key;
        mToken = token == null ? "" : token;
        mUserExtra = user_extra == null ? "" : user_extra;
        mLoginModuleListener = listener;
        // Starts the page from the current activity when there is one, else from the application
        // context; the NEW_TASK flag lets the start work from a non-activity context.
        Context context = YSDKSystem.getInstance().getActivity();
        if (context == null) {
            context = YSDKSystem.getInstance().getApplicationContext();
        }
        Intent intent = new Intent(context, RegisterRealNameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
