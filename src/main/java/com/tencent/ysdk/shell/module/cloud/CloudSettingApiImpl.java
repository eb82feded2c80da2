/*
 * One shared object that first asks ConfigSettingsManager to pull the cloud settings for the given
 * flags and then starts a wake-up through WakeUpManager. The wake-up parameters come from the
 * YSDK_WAKE_* values Config holds at that moment, the installed package info of a fixed app
 * package, and the last stored wake-up. Config is read only after pullCloudSettings has returned.
 */
package com.tencent.ysdk.shell.module.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.cloud.newconfig.ConfigSettingsManager;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.LastWakeUpInfo;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpManager;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpTaskParameter;

/**
 * Cloud settings: pulls the sdk_conf config from the server, then runs the wake-up task the
 * YSDK_WAKE_* settings describe.
 */
public class CloudSettingApiImpl {

    private static final String TAG = "YSDK_CLOUD";
    /**
     * The package whose installed info is passed to the wake-up task.
     */
    private static final String MY_APP_PACKAGE = "com.tencent.android.qqdownloader";

    private static volatile CloudSettingApiImpl instance = null;

    private CloudSettingApiImpl() {
    }

    public static CloudSettingApiImpl getInstance() {
        if (instance == null) {
            synchronized (CloudSettingApiImpl.class) {
                if (instance == null) {
                    instance = new CloudSettingApiImpl();
                }
            }
        }
        return instance;
    }

    public void pullCloudSettings(int pullFlags) {
        Logger.d(TAG, "pullCloudSettings " + pullFlags);
        ConfigSettingsManager.getInstance().pullCloudSettings(pullFlags);
        // The switch is on only when the stored value equals YSDK_WAKE_SWITCH_OPEN. A missing
        // value defaults to the close value and so leaves it off.
        WakeUpManager.getInstance().wakeUp(new WakeUpTaskParameter(
                Config.readConfig(WakeUpManager.YSDK_WAKE_SWITCH, WakeUpManager.YSDK_WAKE_SWITCH_CLOSE)
                        == WakeUpManager.YSDK_WAKE_SWITCH_OPEN,
                Config.readConfig(WakeUpManager.YSDK_WAKE_TIMES, WakeUpManager.DEFAULT_WAKE_TIMES),
                Config.readConfig(WakeUpManager.YSDK_WAKE_RETRY_TIMES, WakeUpManager.DEFAULT_WAKE_RETRY_TIMES),
                Config.readConfig(WakeUpManager.YSDK_WAKE_YYB_MIN_VER, 0),
                getMyAppPackageInfo(), LastWakeUpInfo.readStored()));
    }

    /**
     * Any failure, such as the package not being installed, gives null instead of an exception.
     */
    private PackageInfo getMyAppPackageInfo() {
        try {
            Context context = YSDKSystem.getInstance().getApplicationContext();
            return context.getPackageManager().getPackageInfo(MY_APP_PACKAGE, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
