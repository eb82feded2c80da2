package com.tencent.ysdk.shell.module.user.impl;

import android.os.SystemClock;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.timertask.YSDKTask;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long the logged-in user plays: every five minutes, while the game is in the
 * foreground with a valid login, it reports as the stat event "YSDK_User_Duration" the seconds
 * since the last run.
 */
public class UserDurationTask extends YSDKTask {
    public static final String NAME = "YSDKUserDuration";
    public static final String EVENT_NAME = "YSDK_User_Duration";
    private static final long PERIOD_MS = 5L * 60 * 1000;

    private long mLastRunTime = SystemClock.elapsedRealtime();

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
        long now = SystemClock.elapsedRealtime();
        long seconds = (now - mLastRunTime) / 1000;
        mLastRunTime = now;
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        if (!YSDKLifeCycle.isForeground() || record.ret != 0) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("duration", String.valueOf(seconds));
        StatHelper.reportApiEventWithDeviceInfo(EVENT_NAME, 0, "user duration", record.platform, record.open_id,
                params, System.currentTimeMillis(), true);
    }
}
