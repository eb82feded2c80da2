/*
 * Runs a platform-2 login through XAMain with a package named com.tencent.mm installed and
 * StandInServer started on its default port. The test then feeds the first started intent aimed at
 * WXEntryActivity into that activity and expects a successful login callback. The only output
 * checked is the messages the script bridge receives. ServerQuiet.await runs after init and again
 * at the end, so server replies land inside this test.
 */
package com.xuegao.sanguogj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.prireza.main.XAMain;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.engine.GameActivity;
import standin.server.ServerQuiet;
import standin.server.StandInServer;

/** A game login with the WX app on the phone: WX answers through the game's WX entry activity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wxLoginWithTheAppEndsInTheGamesLoginCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Installing a package under this name makes the WX app look present, so the login goes
        // through the app and WXEntryActivity.
        shadowOf(app.getPackageManager()).installPackage(wx);
        StandInServer.start(StandInServer.DEFAULT_PORT);
        YSDKSystem.getInstance().init(app, null);
        Robolectric.buildActivity(GameActivity.class).setup();
        List<String> sent = new CopyOnWriteArrayList<>();
        // Swaps XAMain's bridge for one that collects every outgoing message in sent, which this
        // thread polls below.
        ReflectionHelpers.setStaticField(XAMain.class, "sBridge", (XAMain.ScriptBridge) (o, m, message) -> sent.add(message));
        XAMain.callManager(11, "init", new JSONObject());
        ServerQuiet.await();

        XAMain.callManager(11, "login", new JSONObject().put("lp", 2));
        Intent answer;
        // Skips other started activities until one targets WXEntryActivity; if the queue runs dry,
        // getNextStartedActivity gives null and the loop throws.
        do {
            answer = shadowOf(app).getNextStartedActivity();
        } while (!WXEntryActivity.class.getName().equals(answer.getComponent().getClassName()));
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        // Allows up to 500 rounds of idling the main looper plus a 20 ms sleep, about 10 s, and
        // stops as soon as one message arrives.
        for (int i = 0; i < 500 && sent.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        JSONObject login = new JSONObject(sent.get(0));
        assertEquals("login", login.getString("callbackType"));
        assertEquals("0", login.getString("code"));
        assertEquals("2", login.getString("platform"));
        ServerQuiet.await();
    }
}
