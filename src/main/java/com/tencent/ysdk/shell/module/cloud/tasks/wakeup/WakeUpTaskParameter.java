/*
 * Bundles the remote wake settings with local state and decides whether a wake is allowed.
 * needWakeUp checks, in order: the on/off switch, that the target package is installed, its
 * version against the minimum, and the daily quota. WakeUpManager calls it first and then uses
 * getLastWakeCount and getWakeRetryTimes to record and launch the attempt.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;

/**
 * wakeUp参数
 *
 *
 * @see LastWakeUpInfo
 */
public class WakeUpTaskParameter {

    private static final String TAG = "YSDK WakeUp parameter";
    private boolean isOpen;
    private int wakeTimes;
    private long wakeYybMinVersion;
    private int wakeRetryTimes;
    private PackageInfo yybPackageInfo;
    private LastWakeUpInfo lastWakeUpInfo;

    public WakeUpTaskParameter(boolean isOpen, int wakeTimes, int wakeRetryTimes, long wakeYybMinVersion
            , PackageInfo yybPackageInfo, LastWakeUpInfo lastWakeUpInfo) {
        this.isOpen = isOpen;
        this.wakeTimes = wakeTimes;
        this.wakeRetryTimes = wakeRetryTimes;
        this.wakeYybMinVersion = wakeYybMinVersion;
        this.yybPackageInfo = yybPackageInfo;
        this.lastWakeUpInfo = lastWakeUpInfo;
    }



    /**
     * Returns 0 when there is no wake history, so WakeUpManager stores 1 for a first wake.
     */
    public int getLastWakeCount() {
        if (lastWakeUpInfo == null) {
            return 0;
        }
        return lastWakeUpInfo.getLastWakeCount();
    }

    public int getWakeRetryTimes() {
        return wakeRetryTimes;
    }


    public boolean needWakeUp() {
        Logger.d(TAG, "needWakeUp");
        if (!isOpen) {
            Logger.d(TAG, "wakeup switch close");
            return false;
        }
        if (yybPackageInfo == null) {
            Logger.d(TAG, "my app not install");
            return false;
        }
        // API 28+ reads the long version code; older releases only have the int versionCode field.
        long myVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? yybPackageInfo.getLongVersionCode() : yybPackageInfo.versionCode;
        if (myVersionCode < wakeYybMinVersion) {
            Logger.d(TAG, "my app version " + myVersionCode + " , min version " + wakeYybMinVersion);
            return false;
        }

        // The count limit applies only when the last wake was today. With wakeTimes 3, a count of
        // 2 today allows a wake, 3 today blocks it, and any count stamped on an earlier day allows
        // it.
        if (lastWakeUpInfo == null) {
            return true;
        } else if (!CommonUtils.isToday(lastWakeUpInfo.getLastWakeTimeStamp())) {
            return true;
        } else {
            return lastWakeUpInfo.getLastWakeCount() < wakeTimes;
        }
    }

}
