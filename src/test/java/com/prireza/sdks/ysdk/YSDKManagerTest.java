/*
 * Exercises channel 11 through XAMain on an app started only once. The first setUp starts the
 * StandInServer, inits YSDKSystem, builds the game activity, records what inited said before init,
 * runs init, and snapshots the log. Later tests share that state, including whatever login an
 * earlier test left, so several tests first bring the login record to a known state. Every setUp
 * installs a bridge that parses each message into CALLBACKS. The tests cover the init step order,
 * login and logout, the floating window after a new login, the pause time, and crash records.
 */
package com.prireza.sdks.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prireza.main.XAMain;
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.engine.GameActivity;
import standin.server.ServerQuiet;
import standin.server.StandInServer;

/** Channel 11 through XAMain on the app started once as the engine stand-in starts it. */
@RunWith(RobolectricTestRunner.class)
public class YSDKManagerTest {
    /**
     * A copy-on-write list lets the bridge add entries while a test iterates or clears it.
     */
    private static final List<JSONObject> CALLBACKS = new CopyOnWriteArrayList<>();
    /**
     * Log lines captured right after the one-time init, so later tests' logging cannot disturb the
     * order check.
     */
    private static final List<String> INIT_LOG = new ArrayList<>();
    private static ActivityController<GameActivity> sGame;
    /**
     * What inited answered before init ran; a test checks that it was false.
     */
    private static String sInitedBefore;

    @Before
    public void setUp() {
        // Runs only on the first test: the server, the app and init are then shared by every later
        // test of the class.
        if (sGame == null) {
            StandInServer.start(StandInServer.DEFAULT_PORT);
            YSDKSystem.getInstance().init(RuntimeEnvironment.getApplication(), null);
            sGame = Robolectric.buildActivity(GameActivity.class).setup();
            sInitedBefore = call("inited", null);
            call("init", null);
            // Two seconds of idling lets the init work posted to the main looper finish before the
            // log is copied.
            settle(2000);
            INIT_LOG.addAll(log());
        }
        // The bridge is installed anew for each test; a message that is not JSON fails the test
        // with the message attached.
        ReflectionHelpers.setStaticField(XAMain.class, "sBridge", (XAMain.ScriptBridge) (o, m, message) -> {
            try {
                CALLBACKS.add(new JSONObject(message));
            } catch (Exception e) {
                throw new IllegalStateException(message, e);
            }
        });
        CALLBACKS.clear();
    }

    @After
    public void tearDown() {
        ServerQuiet.await();
    }

    private static String call(String call, JSONObject params) {
        // Null params become an empty JSON object.
        return XAMain.callManager(11, call, params == null ? new JSONObject() : params);
    }

    private static String loginPlatform() throws Exception {
        // The recorded login platform as a string; the assertions expect "7" after a guest login
        // and "0" once logged out.
        return call("callFunc", new JSONObject().put("funcName", "getLoginPlatform"));
    }

    private static List<String> log() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Waits in 20 ms steps, idling the main looper each step so tasks posted there run; an
     * interrupt is flagged again and the loop carries on.
     */
    private static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A fresh guest login (platform 7), answered by the server stand-in. */
    private static JSONObject guestLogin() throws Exception {
        call("login", new JSONObject().put("lp", 7));
        // Waits up to 500 rounds of 20 ms for the first callback.
        for (int i = 0; i < 500 && CALLBACKS.isEmpty(); i++) {
            settle(20);
        }
        // Exactly one callback is expected; it is removed, so CALLBACKS is empty again for the
        // rest of the test.
        assertEquals(1, CALLBACKS.size());
        return CALLBACKS.remove(0);
    }

    @Test
    public void initRunsTheSdkSequenceOnceAndRefusesASecondInit() {
        assertEquals("false", sInitedBefore);
        assertEquals("true", call("inited", null));
        // Expected init steps in order. loadModuleByName lines must match exactly; the others
        // match by prefix because their lines carry more text.
        String[] order = {"loadModuleByName stat", "loadModuleByName msgBox", "loadModuleByName user_qq",
                "loadModuleByName user_wx", "loadModuleByName user_guest", "loadModuleByName user",
                "loadModuleByName pay", "loadModuleByName immersiveIcon", "loadModuleByName h5game",
                "loadModuleByName icon", "pullCloudSettings 0", "report delayed events", "load ADinfo",
                "reportHotfixEvent", "startSCFPSDK", "addTask YSDKUserDuration"};
        // Each step is searched for only after the previous match, so the log must hold the steps
        // in this order, not just contain them.
        int at = -1;
        for (String step : order) {
            int next = -1;
            for (int i = at + 1; i < INIT_LOG.size() && next < 0; i++) {
                String line = INIT_LOG.get(i);
                if (line.equals(step) || (!step.startsWith("loadModuleByName") && line.startsWith(step))) {
                    next = i;
                }
            }
            assertTrue(step + " after step " + at, next > at);
            at = next;
        }
        BeaconEvent init = null;
        for (BeaconEvent event : BeaconReport.getInstance().getEvents()) {
            if ("YSDK_System_Init".equals(event.getCode())) {
                init = event;
            }
        }
        assertNotNull(init);
        // The YSDK_System_Init beacon event must carry the timing params init_time_1 through
        // init_time_7.
        for (int i = 1; i <= 7; i++) {
            assertTrue(init.getParams().containsKey("init_time_" + i));
        }
        assertEquals(1, YSDKSystem.getInstance().getAntiAddictionSwitch());

        // A second init must stop at the guard and log "ysdk had init".
        call("init", null);
        assertTrue(log().contains("ysdk had init"));
    }

    @Test
    public void loginWithTheRecordedPlatformAnswersAtOnceAndStartsTiming() throws Exception {
        // An earlier test may have logged out, so a guest login comes first whenever the recorded
        // platform is not 7.
        if (!"7".equals(loginPlatform())) {
            guestLogin();
        }
        // Removing the timer first proves that the login below is what adds YSDKGameDuration
        // again.
        TaskManager.getInstance().removeTask("YSDKGameDuration");

        call("login", new JSONObject().put("lp", 7));

        // Checked without settling: with a recorded platform, the callback must already have
        // arrived when call returns.
        assertEquals(1, CALLBACKS.size());
        JSONObject ret = CALLBACKS.get(0);
        assertEquals("login", ret.getString("callbackType"));
        assertEquals("0", ret.getString("code"));
        assertEquals("Succ", ret.getString("msg"));
        assertEquals("7", ret.getString("platform"));
        assertTrue(ret.getString("openId").startsWith("G_"));
        assertTrue(ret.has("payToken") && ret.has("accessToken") && ret.has("pf") && ret.has("pf_key"));
        assertNotNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
    }

    @Test
    public void logoutBothWaysRemovesTheRecord() throws Exception {
        if (!"7".equals(loginPlatform())) {
            guestLogin();
        }
        assertEquals("7", loginPlatform());
        // Both logout paths must reset the recorded platform to 0: the direct logout call and
        // callFunc with funcName logout.
        call("logout", null);
        assertEquals("0", loginPlatform());

        guestLogin();
        assertEquals("7", loginPlatform());
        assertEquals("", call("callFunc", new JSONObject().put("funcName", "logout")));
        assertEquals("0", loginPlatform());
        // callFunc without a funcName answers an empty string.
        assertEquals("", call("callFunc", null));
    }

    @Test
    public void loginWithoutAPlatformAndNoRecordIsNoSuccess() throws Exception {
        call("logout", null);

        // With no lp and no recorded platform, no callback may arrive within 500 ms.
        call("login", new JSONObject());
        settle(500);

        assertTrue(CALLBACKS.isEmpty());
        // Clears the static _JS_Logining flag, so this unanswered login does not carry over into
        // later tests.
        YSDKCallback._JS_Logining = false;
    }

    @Test
    public void aNewLoginsAdShowsAtOnceOnTheGameScreen() throws Exception {
        call("logout", null);
        // Only beacon events logged after this point are scanned, so an earlier floating-window
        // event cannot pass the test.
        int before = BeaconReport.getInstance().getEvents().size();

        guestLogin();

        boolean shownAtOnce = false;
        for (int i = 0; i < 250 && !shownAtOnce; i++) {
            settle(20);
            List<BeaconEvent> events = BeaconReport.getInstance().getEvents();
            for (BeaconEvent event : events.subList(before, events.size())) {
                // A YSDK_Show_Floating_Window event with floating_window_display_type 0 is what
                // this test counts as shown at once; the loop ends on the first one.
                shownAtOnce |= "YSDK_Show_Floating_Window".equals(event.getCode())
                        && "0".equals(event.getParams().get("floating_window_display_type"));
            }
        }
        assertTrue(shownAtOnce);
    }

    @Test
    public void pauseKeepsThePauseTimeInSeconds() {
        sGame.pause();
        // The time in seconds is taken between pause and resume; the pause time YSDKSystem keeps
        // must be within one second of it.
        long now = System.currentTimeMillis() / 1000;
        sGame.resume();

        assertTrue(Math.abs(YSDKSystem.getInstance().getPauseTime() - now) <= 1);
        assertTrue(log().contains("onPause:" + sGame.get()));
        assertTrue(log().contains("onResume:" + sGame.get()));
    }

    @Test
    public void crashOnAnAppThreadWritesTheGamesMessage() throws Exception {
        // An uncaught exception on a worker thread; join returns only after that thread, and the
        // uncaught handler running on it, have finished.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("game thread crash");
        }, "game-worker");
        thread.start();
        thread.join();

        File[] records = new File(YSDKSystem.getInstance().getApplicationContext().getFilesDir(),
                "ysdk_crash").listFiles();
        assertNotNull(records);
        // Exactly one record file must be in files/ysdk_crash, holding today's date as yyyy-MM-dd
        // and the exception line.
        assertEquals(1, records.length);
        String text = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("crashing message for bugly on "
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(text.contains("IllegalStateException: game thread crash"));
    }
}
