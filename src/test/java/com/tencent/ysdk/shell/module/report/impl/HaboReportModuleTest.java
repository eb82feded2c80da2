/*
 * Checks that HaboReportModule posts CGI reports to the local server. While the report route is
 * down, reports must be stored in the REPORT_CGI table, and the next successful post must carry
 * them. Each test sets up the context and Config, starts the server and initialises a fresh
 * module. ReportRoutes records every post as a map of form fields, and its down flag is reset
 * after each test. Waits advance the main looper in simulated time and also sleep in real time,
 * since the network work runs on other threads.
 */
package com.tencent.ysdk.shell.module.report.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.report.impl.db.ReportTableModel;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ReportRoutes;
import standin.server.StandInServer;

/** The CGI report: posted to the configured URL; kept in report_cgi while posts fail, sent with the next one. */
@RunWith(RobolectricTestRunner.class)
public class HaboReportModuleTest {
    private HaboReportModule mModule;

    @Before
    public void setUp() {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Config.init();
        StandInServer.start(StandInServer.DEFAULT_PORT);
        mModule = new HaboReportModule();
        mModule.init();
    }

    @After
    public void tearDown() {
        ReportRoutes.setDown(false);
    }

    /**
     * Loops until condition is true. Each round idles the main looper by 100 ms of simulated time,
     * then sleeps 50 ms of real time. After 20 s of wall time the assertion fails with "timed
     * out".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * True when any recorded post has command among its field values, whatever key holds it.
     */
    private static boolean posted(String command) {
        for (Map<String, String> post : ReportRoutes.posts()) {
            if (post.containsValue(command)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void realTimeReportIsPostedToTheConfiguredUrl() throws Exception {
        mModule.reportCgiRealTime("cmd_now", System.currentTimeMillis(), 10, 20, 0);

        await(() -> posted("cmd_now"));
        for (Map<String, String> post : ReportRoutes.posts()) {
            // Field 0_3 holds the command. Fields 0_6 and 0_7 are expected to carry the 10 and 20
            // passed to reportCgiRealTime.
            if ("cmd_now".equals(post.get("0_3"))) {
                assertEquals(HaboReportModule.APP_ID_FOR_YSDK, post.get("appid"));
                assertEquals("10", post.get("0_6"));
                assertEquals("20", post.get("0_7"));
                // Field 0_10 must end with network, sdcard (0 or 1) and wifi query parameters, in
                // that order.
                assertTrue(post.get("0_10"), post.get("0_10").matches(".*&network=[^&]*&sdcard=[01]&wifi=[^&]*"));
            }
        }
    }

    @Test
    public void failedPostsAreKeptAndSentWithTheNextSuccess() throws Exception {
        ReportRoutes.setDown(true);
        mModule.reportCgiRealTime("cmd_kept", System.currentTimeMillis(), 1, 1, -1);

        // While posts fail, the report must land in the table before anything else is checked.
        await(() -> ReportTableModel.getReportSize(HaboReportModule.REPORT_CGI) == 1);
        assertFalse(posted("cmd_kept"));
        // the failing reply's thread empties the in-memory list just after the table is written
        Thread.sleep(500);

        // With the route back up, the next report's post must also carry the stored report, after
        // which the table is empty.
        ReportRoutes.setDown(false);
        mModule.reportCgiRealTime("cmd_next", System.currentTimeMillis(), 1, 1, 0);

        await(() -> posted("cmd_kept") && ReportTableModel.getReportSize(HaboReportModule.REPORT_CGI) == 0);
    }
}
