/*
 * Decides whether to wake a companion app and, when it should, records the attempt and starts the
 * wake in the background. wakeUp asks WakeUpTaskParameter.needWakeUp, writes the new timestamp and
 * count to shared preferences, then hands a WakeUpTask to YSDKThreadManager. The attempt is
 * recorded before the task runs, so it counts toward the daily quota whatever the task's outcome.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

/**
 * wakeUp管理
 *
 * @see WakeUpTask
 * @see WakeUpTaskParameter
 * @see LastWakeUpInfo
 */
public class WakeUpManager {
    private static final String TAG = "YSDK WakeUp";

    public static final String YSDK_WAKE_SWITCH = "YSDK_WAKE_SWITCH";
    public static final String YSDK_WAKE_TIMES = "YSDK_WAKE_TIMES";
    public static final String YSDK_WAKE_YYB_MIN_VER = "YSDK_WAKE_YYB_MIN_VER";
    public static final String YSDK_WAKE_RETRY_TIMES = "YSDK_WAKE_RETRY_TIMES";

    public static final int YSDK_WAKE_SWITCH_OPEN = 1;
    public static final int YSDK_WAKE_SWITCH_CLOSE = 0;

    public static final int DEFAULT_WAKE_TIMES = 3;
    public static final int DEFAULT_WAKE_RETRY_TIMES = 3;

    /**
     * Preference keys that updateWakeUpInfo writes: the time of the latest wake in epoch
     * milliseconds and that day's running count.
     */
    public static final String KEY_LAST_WAKE_TIME_STAMP = "KEY_LAST_WAKE_TIME_STAMP";
    public static final String KEY_LAST_WAKE_COUNT = "KEY_LAST_WAKE_COUNT";

    public static final String KEY_FROM = "from";
    public static final String KEY_VIA = "via";

    public static final String KEY_YSDK = "ysdk";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile WakeUpManager instance = null;
    private YSDKThreadManager threadManager = YSDKThreadManager.getInstance();

    private WakeUpManager() {
    }

    public static WakeUpManager getInstance() {
        if (instance == null) {
            synchronized (WakeUpManager.class) {
                if (instance == null) {
                    instance = new WakeUpManager();
                }
            }
        }
        return instance;
    }


    /**
     * Both values are overwritten, not added to, so the caller must pass the already incremented
     * count.
     */
    void updateWakeUpInfo(int wakeCount) {
        Logger.d(TAG, "update wakeUp info " + wakeCount);
        AppSharePreferenceMgr.put(KEY_LAST_WAKE_TIME_STAMP, System.currentTimeMillis());
        AppSharePreferenceMgr.put(KEY_LAST_WAKE_COUNT, wakeCount);
    }

    /**
     * Returns true once a task has been started, not once the wake succeeded; for example, a
     * stored count of 2 becomes 3 here before the task is queued.
     */
    public boolean wakeUp(WakeUpTaskParameter wakeUpTaskParameter) {
        Logger.d(TAG, "wakeUp");
        if (wakeUpTaskParameter.needWakeUp()) {
            updateWakeUpInfo(wakeUpTaskParameter.getLastWakeCount() + 1);
            wakeUpInner(wakeUpTaskParameter);
            return true;
        }
        return false;
    }


    void wakeUpInner(WakeUpTaskParameter wakeUpTaskParameter) {
        Logger.d(TAG, "wakeUpInner");
        // The task is asynchronous and carries the retry limit itself, so this method returns
        // before any wake attempt is made.
        WakeUpTask wakeUpTask = new WakeUpTask(wakeUpTaskParameter.getWakeRetryTimes());
        threadManager.start(wakeUpTask);
    }
}
