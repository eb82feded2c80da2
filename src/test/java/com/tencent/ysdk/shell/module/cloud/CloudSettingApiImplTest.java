/*
 * Exercises cloud settings pulled from a local server and the two tasks they drive. The first test
 * pulls settings and waits until the offered plugin is downloaded, matched against the served
 * APK's MD5, recorded in shared preferences and loaded, with beacon events for download and load.
 * The second test calls WakeUpManager directly, first with parameters that each break one
 * condition, then with one that passes. It checks the stored count and the wake-up event. await
 * and hasEvent are the polling and event-lookup helpers both tests share.
 */
package com.tencent.ysdk.shell.module.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.LastWakeUpInfo;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpManager;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpTaskParameter;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ConfRoutes;
import standin.server.StandInServer;

/** Cloud config at init: get_conf, the plugin update it starts, and the wake-up it runs. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingApiImplTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Config.init();
        DelayReportManager.getInstance().report();
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    /**
     * Fails with "timed out" after 20 seconds. Each round advances the main looper 200 ms of
     * virtual time so delayed posts run, then sleeps 50 ms so background threads can progress.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /**
     * A null param matches any event with the code. Otherwise the named param must equal value,
     * which then must not be null.
     */
    static boolean hasEvent(String code, String param, String value) {
        for (BeaconEvent event : BeaconReport.getInstance().getEvents()) {
            if (code.equals(event.getCode()) && (param == null || value.equals(event.getParams().get(param)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pullDownloadsVerifiesAndLoadsThePluginTheServerOffers() throws Exception {
        // The preferences file where the download records the plugin version and the APK path.
        final SharedPreferences sp = mContext.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);

        CloudSettingApiImpl.getInstance().pullCloudSettings(0);

        // Waits until the loaded version is the one the server offers and a plugin-load event has
        // been reported.
        await(() -> PluginManager.getInstance().getLoadedPluginVersion() == ConfRoutes.PLUGIN_VERSION
                && hasEvent("YSDK_PLUGIN_LOAD", null, null));
        File apk = new File(PluginManager.getPluginBaseDir(mContext) + "/" + ConfRoutes.PLUGIN_VERSION + "/apk/base.apk");
        try (FileInputStream in = new FileInputStream(apk)) {
            // The stored APK must hash to the same MD5 as the bytes the server serves for that
            // version.
            assertEquals(ConfRoutes.md5(ConfRoutes.pluginApk(ConfRoutes.PLUGIN_VERSION)),
                    com.tencent.ysdk.shell.libware.encrypt.MD5.getInputStreamMd5(in));
        }
        assertEquals(ConfRoutes.PLUGIN_VERSION, sp.getInt("plugin_version", 0));
        assertEquals(apk.getAbsolutePath(), sp.getString("plugin_file_path", ""));
        assertTrue(hasEvent("YSDK_Plugin_Download", "step", "DownloadSuccess"));
        // The other app is absent: the wake-up stops at "not installed" and counts nothing.
        assertEquals(-1, AppSharePreferenceMgr.get(WakeUpManager.KEY_LAST_WAKE_COUNT, -1));
    }

    @Test
    public void wakeUpHonoursSwitchInstallAndDailyCount() throws Exception {
        // Package info for the other app at version 100, used by the calls that get past the
        // install check.
        PackageInfo myApp = new PackageInfo();
        myApp.packageName = "com.tencent.android.qqdownloader";
        myApp.setLongVersionCode(100);
        WakeUpManager manager = WakeUpManager.getInstance();

        // Each of these four calls breaks one rule: the switch is off, there is no package info,
        // the fourth argument 200 is set against the installed 100, and the last wake-up happened
        // now with its count already at 3.
        assertFalse(manager.wakeUp(new WakeUpTaskParameter(false, 3, 0, 0, myApp, null)));
        assertFalse(manager.wakeUp(new WakeUpTaskParameter(true, 3, 0, 0, null, null)));
        assertFalse(manager.wakeUp(new WakeUpTaskParameter(true, 3, 0, 200, myApp, null)));
        assertFalse(manager.wakeUp(new WakeUpTaskParameter(true, 3, 0, 0, myApp,
                new LastWakeUpInfo(System.currentTimeMillis(), 3))));
        // A last wake-up count of 2 lets the wake-up run, and the stored count then becomes 3.
        assertTrue(manager.wakeUp(new WakeUpTaskParameter(true, 3, 0, 0, myApp,
                new LastWakeUpInfo(System.currentTimeMillis(), 2))));
        assertEquals(3, LastWakeUpInfo.readStored().getLastWakeCount());
        await(() -> hasEvent("YSDK_Wake_Up", "wake_up_type", "0"));
    }
}
