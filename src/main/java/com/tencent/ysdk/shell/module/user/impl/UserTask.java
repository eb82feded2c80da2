package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.shell.framework.timertask.YSDKTask;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Keeps a QQ or WX login fresh: every hour it logs in again from the stored record, so the server
 * checks and renews its tokens. UserModule adds it on a QQ or WX login and removes it on any other
 * login result.
 */
public class UserTask extends YSDKTask {
    public static final String NAME = "YSDKAutoLogin";
    private static final long PERIOD_MS = 60L * 60 * 1000;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public long getPeriod() {
        return PERIOD_MS;
    }

    @Override
    public void run() {
        Logger.d(UserModule.LOG_TAG, "refresh login from the local record");
        UserApi.getInstance().localLogin();
    }
}
