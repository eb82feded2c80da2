/*
 * Boots the whole app once per JVM and gives tests a shared harness for calling the game bridge
 * and collecting its JSON callbacks. The first start() brings up the server, the YSDK system and a
 * game activity, then sends initParams and init and performs a login with lp 7. It then waits for
 * the latest alert dialog to show the openId from that login. Later calls skip all of that and
 * only rebind sBridge and clear CALLBACKS. Callbacks arrive through the bridge lambda, and await()
 * consumes them by type while settleUntil pumps the main looper. sOpenId and sLoginMessage hold
 * what that first boot produced, for tests to read.
 */
package com.tencent.ysdk.shell.module.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.prireza.main.XAMain;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import standin.engine.GameActivity;
import standin.server.StandInServer;

/**
 * Starts the app once as the engine stand-in does (server, SDK bootstrap, game activity, YSDK
 * init, guest login) and keeps every callback the game gets.
 */
final class PayTestApp {
    /**
     * Copy-on-write list, so the bridge can append while await iterates and removes. await
     * consumes entries, and each start() wipes the list.
     */
    static final List<JSONObject> CALLBACKS = new CopyOnWriteArrayList<>();
    static StandInServer sServer;
    static String sOpenId;
    static String sLoginMessage;
    /**
     * Set only after every boot step has finished, so a boot that throws part-way is attempted
     * again by the next start().
     */
    private static boolean sStarted;

    private PayTestApp() {
    }

    static synchronized void start() throws Exception {
        if (!sStarted) {
            sServer = StandInServer.start(StandInServer.DEFAULT_PORT);
            YSDKSystem.getInstance().init(RuntimeEnvironment.getApplication(), null);
            Robolectric.buildActivity(GameActivity.class).setup();
            bindBridge();
            call("initParams", null);
            call("init", null);
            // Gives init two seconds of looper time with no exit condition before login is sent.
            settle(2000);
            login();
            // Waits up to five seconds for the latest alert dialog to contain the openId. The
            // boolean result is ignored, so a missing dialog only shows up in sLoginMessage.
            settleUntil(() -> dialogMessage().contains(sOpenId), 5000);
            sLoginMessage = dialogMessage();
            sStarted = true;
        }
        // UserLoginTest's tearDown sets sBridge to null, so the bridge is rebound on every call
        // and not just at boot.
        bindBridge();
        // Drops callbacks left from the boot or an earlier test, so await only sees those caused
        // by the current test.
        CALLBACKS.clear();
    }

    private static void bindBridge() {
        // Each message must parse as JSON. Anything else throws IllegalStateException carrying the
        // raw text, back into whoever invoked the bridge.
        ReflectionHelpers.setStaticField(XAMain.class, "sBridge", (XAMain.ScriptBridge) (obj, method, message) -> {
            try {
                CALLBACKS.add(new JSONObject(message));
            } catch (Exception e) {
                throw new IllegalStateException(message, e);
            }
        });
    }

    static void login() throws Exception {
        call("login", new JSONObject().put("lp", 7));
        JSONObject ret = await("login");
        // Any code other than the string "0" fails the test, and the failure message includes the
        // whole callback.
        if (!"0".equals(ret.getString("code"))) {
            fail("guest login failed: " + ret);
        }
        sOpenId = ret.getString("openId");
    }

    static String call(String call, JSONObject params) {
        // A null params is replaced by an empty JSONObject before it reaches callManager.
        return XAMain.callManager(11, call, params == null ? new JSONObject() : params);
    }

    /** The first callback of this type that arrives within 10 s. */
    static JSONObject await(String callbackType) {
        // A one-element array lets the lambda hand the matched callback back out.
        JSONObject[] found = new JSONObject[1];
        settleUntil(() -> {
            for (JSONObject callback : CALLBACKS) {
                if (callbackType.equals(callback.optString("callbackType"))) {
                    // Removing the match means a second await for the same type finds the next
                    // such callback rather than this one again.
                    CALLBACKS.remove(callback);
                    found[0] = callback;
                    return true;
                }
            }
            return false;
        }, 10000);
        if (found[0] == null) {
            fail("no " + callbackType + " callback; got " + CALLBACKS);
        }
        return found[0];
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Idles the main looper and then checks done, every 20 ms, until done is true or the
     * wall-clock deadline passes. It returns false on timeout without failing the test. A
     * timeoutMs of zero or less returns false without idling at all.
     */
    static boolean settleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    static void settle(long ms) {
        settleUntil(() -> false, ms);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The polling loop carries on until its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
