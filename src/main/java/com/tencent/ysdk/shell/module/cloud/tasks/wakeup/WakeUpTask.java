/*
 * Runnable that asks another installed app's service to start. run first calls startService, then
 * realWakeUp tries to bind. A successful bind is released at once and reported as wake type 0.
 * Otherwise it falls back to startInstrumentation and resubmits this same instance until it
 * succeeds or retryTimes is reached. It then reports wake type 1, with code 0 or -1. Any exception
 * during a run is sent to StatHelper instead of propagating.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class WakeUpTask implements Runnable {

    /**
     * Lives on this instance and survives resubmission through threadManager.start(this), which is
     * what bounds the retries.
     */
    private int retryCount = 0;
    private int retryTimes;
    private static final String TAG = "YSDK WakeUpTask";

    private Context context;
    private YSDKThreadManager threadManager;

    public WakeUpTask(int retryTimes) {
        this.retryTimes = retryTimes;
        this.context = YSDKSystem.getInstance().getApplicationContext();
        this.threadManager = YSDKThreadManager.getInstance();
    }

    /**
     * The extras name the calling package and mark the request as coming via this SDK, so the
     * target service can tell where it was started from.
     */
    Intent getMyAppIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra(WakeUpManager.KEY_FROM, context.getPackageName());
        intent.putExtra(WakeUpManager.KEY_VIA, WakeUpManager.KEY_YSDK);
        intent.setComponent(new ComponentName("com.tencent.android.qqdownloader", "com.tencent.assistant.sdk.SDKSupportService"));
        return intent;
    }

    boolean realWakeUp(Context context) {
        boolean result = false;
        // The callbacks are empty because the bind exists only to make the system create the
        // service; the connection is released immediately after binding.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // do nothing
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // do nothing
            }
        };

        // BIND_AUTO_CREATE makes the system create the target service if it is not already
        // running.
        boolean bindSuccess = context.bindService(getMyAppIntent(context), conn, Context.BIND_AUTO_CREATE);
        if (bindSuccess) {
            result = true;
            context.unbindService(conn);
            Map<String, String> wakeUpTypeMap = new HashMap<String, String>();
            wakeUpTypeMap.put("wake_up_type", Integer.toString(0));
            reportWakeUpEvent(0, wakeUpTypeMap);
        } else {
            Bundle b = new Bundle();
            b.putString(WakeUpManager.KEY_FROM, context.getPackageName());
            b.putString(WakeUpManager.KEY_VIA, WakeUpManager.KEY_YSDK);
            result = context.startInstrumentation(new ComponentName("com.tencent.android.qqdownloader", "com.live.watermelon.Instrumentation"), null, b);
            // Reports only on success or once retries run out. With retryTimes 3, retryCount goes
            // 0→1→2→3 over failed runs, and the fourth failure (3 >= 3) reports -1. With
            // retryTimes 0, the first failure reports.
            if (result || retryCount >= retryTimes) {

                Map<String, String> wakeUpTypeMap = new HashMap<String, String>();
                wakeUpTypeMap.put("wake_up_type", Integer.toString(1));
                reportWakeUpEvent(result ? 0 : -1, wakeUpTypeMap);
            } else {
                retryCount++;

                // Resubmitting reruns the whole of run(), so each retry also repeats startService
                // and the bind, not just the instrumentation call.
                threadManager.start(this);
            }
            return result;
        }
        return result;
    }

    void reportWakeUpEvent(int code) {
        reportWakeUpEvent(code, null);
    }

    /**
     * Attaches the stored login's platform and open id and the current time to the "YSDK_Wake_Up"
     * event; extraMap may be null through the one-argument overload.
     */
    void reportWakeUpEvent(int code, Map<String, String> extraMap) {
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Wake_Up", code, "ysdk wake up yyb", loginRecord.platform
                , loginRecord.open_id, extraMap, System.currentTimeMillis(), true);
    }

    @Override
    public void run() {
        try {
            // When no application context was available at construction, the run does nothing and
            // reports nothing.
            if (context != null) {
                Intent intent = getMyAppIntent(context);
                context.startService(intent);
                realWakeUp(context);
            }
        } catch (Exception e) {
            // Catches failures from startService, binding or instrumentation so that they do not
            // escape onto the worker thread.
            StatHelper.reportStatError(null, e);
        }
    }

}
