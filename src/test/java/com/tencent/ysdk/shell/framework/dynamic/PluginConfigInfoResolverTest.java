/*
 * Feeds plugin_rules arrays to PluginConfigInfoResolver. Each rule points its download URL at the
 * local StandInServer, which serves a plugin APK per version. setUp prepares the context, Config,
 * the flushed delay reports and the server, and opens the sp_download_plugin prefs. The tests then
 * wait, by advancing the main looper, for either the kept version and the loaded plugin or a
 * download-step beacon event. A disabled rule must clear only the prefs that hold its version.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ConfRoutes;
import standin.server.StandInServer;

/** Which plugin_rules entry is taken, what plugin_disable clears, and a download with a wrong MD5. */
@RunWith(RobolectricTestRunner.class)
public class PluginConfigInfoResolverTest {
    /**
     * The version the first test's rules should select and load.
     */
    private static final int VERSION = 3;

    private Context mContext;
    private SharedPreferences mDownloadSp;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Config.init();
        DelayReportManager.getInstance().report();
        StandInServer.start(StandInServer.DEFAULT_PORT);
        mDownloadSp = mContext.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
    }

    /**
     * Builds one rule: version, host range, random time 100 and a download URL on the local server
     * for that version; plugin_md5 is left out when md5 is null.
     */
    private static JSONObject rule(int version, int minHost, int maxHost, String md5) throws Exception {
        JSONObject rule = new JSONObject().put("plugin_version", version)
                .put("plugin_min_host_version", minHost).put("plugin_max_host_version", maxHost)
                .put("plugin_random_time", 100)
                .put("plugin_download_url", "http://localhost:" + StandInServer.DEFAULT_PORT + ConfRoutes.pluginPath(version));
        return md5 == null ? rule : rule.put("plugin_md5", md5);
    }

    /**
     * The MD5 of the APK the server serves for that version, so the rule's checksum matches the
     * download.
     */
    private static String md5Of(int version) throws Exception {
        return ConfRoutes.md5(ConfRoutes.pluginApk(version));
    }

    /**
     * Polls for up to 20 s, advancing the main looper by 200 ms per round so delayed posts run;
     * fails with "timed out" once past the deadline.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /**
     * True when any YSDK_Plugin_Download event carries this step and a plugin_ver equal to the
     * version as a string.
     */
    private static boolean hasDownloadStep(String step, int version) {
        for (BeaconEvent event : BeaconReport.getInstance().getEvents()) {
            if ("YSDK_Plugin_Download".equals(event.getCode()) && step.equals(event.getParams().get("step"))
                    && String.valueOf(version).equals(event.getParams().get("plugin_ver"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void takesTheNewestEntryThatFitsHostOneAndIsComplete() throws Exception {
        // VERSION should win: 9 does not fit, 1 is older, 8 lacks an MD5 and 7 is disabled.
        JSONArray rules = new JSONArray()
                .put(rule(9, 2, 5, md5Of(9)))          // host 1 does not fit
                .put(rule(VERSION, 1, 1, md5Of(VERSION)))
                .put(rule(1, 1, 3, md5Of(1)))          // older than the kept one
                .put(rule(8, 1, 1, null))              // no md5
                .put(rule(7, 1, 1, md5Of(7)).put("plugin_disable", 1));

        new PluginConfigInfoResolver().resolve(rules);

        // Done when the prefs keep VERSION and PluginManager reports that same version loaded.
        await(() -> mDownloadSp.getInt("plugin_version", 0) == VERSION && PluginManager.getInstance().getLoadedPluginVersion() == VERSION);
        assertTrue(new File(mDownloadSp.getString("plugin_file_path", "")).isFile());
        assertTrue(hasDownloadStep("DownloadSuccess", VERSION));
    }

    @Test
    public void disabledEntryClearsThePrefsHoldingItsVersion() throws Exception {
        // Seeds the download prefs with version 5 and the preload prefs with version 4.
        new PluginFileInfoBuilder().setPluginVersion(5).setMinHostVersion(1).setMaxHostVersion(1)
                .setFilePath("/x/base.apk").build().writeToSp(mDownloadSp);
        SharedPreferences preload = mContext.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        new PluginFileInfoBuilder().setPluginVersion(4).build().writeToSp(preload);

        // A disabled rule for version 5 should clear the download prefs, which hold 5, and leave
        // the preload prefs, which hold 4.
        new PluginConfigInfoResolver().resolve(new JSONArray().put(rule(5, 1, 1, md5Of(5)).put("plugin_disable", 1)));

        assertFalse(mDownloadSp.contains("plugin_version"));
        assertEquals(4, preload.getInt("plugin_version", 0));
    }

    @Test
    public void wrongMd5FailsWithTheDownloadFailedStat() throws Exception {
        // This plugin_md5 cannot match the served file, so the download must fail.
        new PluginConfigInfoResolver().resolve(new JSONArray().put(rule(6, 1, 1, "00000000000000000000000000000000")));

        await(() -> hasDownloadStep("DownloadFailed", 6));
        assertFalse(mDownloadSp.contains("plugin_version"));
        // After the failure no version is kept and no APK is left at 6/apk/base.apk under the
        // plugin base dir.
        assertFalse(new File(PluginManager.getPluginBaseDir(mContext) + "/6/apk/base.apk").exists());
    }
}
