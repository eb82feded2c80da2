/*
 * Checks the play-time facts sent during one session, reading them back from the log. After the
 * bridge inits and logs in with a zero play limit, the test waits for the first time-limit notice
 * and its alert. It advances the worker looper five minutes for a second notice, then stops and
 * restarts the activity. facts() pulls each logged factType and duration, and the test expects the
 * order 11, 12, 13, 11, with at least two seconds counted before the stop.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.prireza.main.XAMain;
import com.prireza.sdks.ysdk.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

/**
 * From the start: the login starts play time (judgeTiming 11), the duration task beats (12), the
 * background sends the seconds played (13) and the return starts again (11); a reply's instruction
 * reaches the game's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeTest {
    /**
     * Captures factType and duration as digit runs. Only the first match within a message is used.
     */
    private static final Pattern FACT = Pattern.compile("factType=(\\d+)&duration=(\\d+)");
    private final List<AntiAddictRet> mTimeLimits = new ArrayList<>();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The judgeTiming facts sent so far, as "factType duration". */
    private static List<String> facts() {
        // Only messages that begin with "?context=" count, which keeps other logged text out. The
        // list keeps log order, e.g. "13 2" for factType 13 with duration 2.
        List<String> facts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = FACT.matcher(item.msg);
            if (item.msg.startsWith("?context=") && m.find()) {
                facts.add(m.group(1) + " " + m.group(2));
            }
        }
        return facts;
    }

    @Test
    public void loginStartsPlayTimeThatBeatsLeavesWithItsSecondsAndComesBack() throws Exception {
        System.setProperty("standin.playLimitSeconds", "0");
        StandInServer.start(StandInServer.DEFAULT_PORT);
        YSDKSystem.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        XAMain.setUp(game.get(), (obj, method, message) -> { });
        XAMain.callManager(11, "init", new JSONObject());
        long autoLoginDone = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > autoLoginDone);
        YSDKApi.setAntiAddictListener(new YSDKCallback() {
            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                mTimeLimits.add(ret);
                super.onTimeLimitNotify(ret);
            }
        });
        XAMain.callManager(11, "login", new JSONObject().put("lp", 1));
        await(() -> mTimeLimits.size() == 1);
        // Right after login exactly one fact has been logged: factType 11 with duration 0.
        assertEquals(List.of("11 0"), facts());
        assertEquals("xg_alltime_noplaytime", mTimeLimits.get(0).ruleFamily);
        String content = mTimeLimits.get(0).content;
        // The notice must be on a showing alert whose message equals its content. Other shown
        // dialogs are ignored.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && d.isShowing() && content.equals(shadowOf((AlertDialog) d).getMessage().toString())));

        shadowOf(YSDKThreadManager.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_WORKER))
                .idleFor(Duration.ofMinutes(5));
        await(() -> mTimeLimits.size() == 2);
        // Two real seconds pass before the stop, so the background fact must report a duration of
        // at least 2.
        Thread.sleep(2000);
        // Pausing and stopping the activity must add the third fact. Restarting and resuming must
        // add the fourth.
        game.pause().stop();
        await(() -> facts().size() == 3);
        game.restart().resume();
        await(() -> facts().size() == 4);
        List<String> facts = facts();
        assertTrue(facts.toString(), facts.get(1).startsWith("12 "));
        assertTrue(facts.toString(), facts.get(2).startsWith("13 ")
                && Integer.parseInt(facts.get(2).substring(3)) >= 2);
        assertEquals("11 0", facts.get(3));
    }
}
