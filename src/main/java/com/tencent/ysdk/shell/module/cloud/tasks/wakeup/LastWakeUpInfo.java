package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

/**
 * The last wake-up as WakeUpManager stored it: when, and how many attempts that day.
 */
public class LastWakeUpInfo {
    private final long lastWakeTimeStamp;
    private final int lastWakeCount;

    public LastWakeUpInfo(long lastWakeTimeStamp, int lastWakeCount) {
        this.lastWakeTimeStamp = lastWakeTimeStamp;
        this.lastWakeCount = lastWakeCount;
    }

    /**
     * The stored record, or null when there is none yet.
     */
    public static LastWakeUpInfo readStored() {
        Object time = AppSharePreferenceMgr.get(WakeUpManager.KEY_LAST_WAKE_TIME_STAMP, 0L);
        Object count = AppSharePreferenceMgr.get(WakeUpManager.KEY_LAST_WAKE_COUNT, 0);
        if (!(time instanceof Long) || (Long) time == 0L) {
            return null;
        }
        return new LastWakeUpInfo((Long) time, count instanceof Integer ? (Integer) count : 0);
    }

    public long getLastWakeTimeStamp() {
        return lastWakeTimeStamp;
    }

    public int getLastWakeCount() {
        return lastWakeCount;
    }
}
