/*
 * Drives XAMain from a GameActivity under Robolectric. Starting the activity must register the
 * channel managers 0, 211, 201 and 11, which it logs under the XALog tag, and pass lifecycle calls
 * on to YSDKManager. callManager must return an empty string for calls a channel does not take and
 * for unknown channels. dybCallback must forward its JSON to the installed script bridge.
 */
package com.prireza.main;

import android.content.Intent;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import standin.engine.GameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XAMainTest {

    /**
     * Collects the messages logged under XALog, in logging order, for the assertions to search.
     */
    private static List<String> glueLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XALog")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void startRegistersTheChannelsAndPassesTheLifecycleOn() {
        // Tears the YSDKSystem singleton down before init, so this test starts from a fresh init.
        YSDKSystem.getInstance().tearDown();
        YSDKSystem.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // setup() runs create, start and resume, so both the start path and onResume run here.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

        assertEquals(game.get(), XAMain.activity);
        List<String> log = glueLog();
        assertTrue(log.contains("registerWorkManger 0: NoneManager"));
        assertTrue(log.contains("registerWorkManger 211: TaManager"));
        assertTrue(log.contains("registerWorkManger 201: TapDBManager"));
        assertTrue(log.contains("registerWorkManger 11: YSDKManager"));
        // Channel 11 answers getChannelFlag with its own id as a string.
        assertEquals("11", XAMain.callManager(11, "getChannelFlag", new JSONObject()));
        assertTrue(log.contains("YSDKManager: onResume"));

        // onActivityResult is protected on Activity, so it is called by reflection with request 1,
        // result 0 and an empty Intent.
        ReflectionHelpers.callInstanceMethod(game.get(), "onActivityResult",
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 0),
                ClassParameter.from(Intent.class, new Intent()));
        game.pause();
        log = glueLog();
        assertTrue(log.contains("YSDKManager: onActivityResult"));
        assertTrue(log.contains("YSDKManager: onPause"));
    }

    @Test
    public void callsAChannelDoesNotTakeGiveEmptyAnswers() throws Exception {
        // Any bridge will do here: the lambda drops messages, because only return values and the
        // log are checked.
        XAMain.setUp(Robolectric.buildActivity(GameActivity.class).get(), (o, m, msg) -> { });

        assertEquals("", XAMain.callManager(0, "init", new JSONObject()));
        assertEquals("", XAMain.callManager(211, "login", new JSONObject()));
        // No manager registered as 99, yet an empty string still comes back and nothing throws.
        assertEquals("", XAMain.callManager(99, "inited", new JSONObject()));
        assertTrue(glueLog().contains("channel 211 takes no login"));
    }

    @Test
    public void callbacksReachTheScriptBridge() throws Exception {
        List<String> received = new ArrayList<>();
        XAMain.setUp(Robolectric.buildActivity(GameActivity.class).get(),
                (obj, method, message) -> received.add(obj + "." + method + " " + message));

        // A login callback with code 0 should reach the bridge exactly once, addressed to object
        // mSDK and method OnGameSdkCallback.
        XAMain.dybCallback(new JSONObject().put("callbackType", "login").put("code", "0"));

        assertEquals(1, received.size());
        assertTrue(received.get(0).startsWith("mSDK.OnGameSdkCallback "));
        // The message's JSON starts at its first brace, so parsing from there checks that
        // callbackType survives the trip.
        assertEquals("login", new JSONObject(received.get(0).substring(received.get(0).indexOf('{')))
                .getString("callbackType"));
    }
}
