/*
 * Runs the game bridge XAMain end to end against a local server that allows zero seconds of play,
 * following one session through three logins. The first login (lp 7) must raise a time-limit
 * notice shown in a popup whose webview loads the notice URL. A second notice after five worker
 * minutes reuses that popup, and closing the popup sends logout to the game. The second login
 * registers a real name and checks the certification query. The third login must show a
 * non-cancelable alert with the login-limit title and content. Messages sent to the game and
 * server request lines are counted to know when each step has finished.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.prireza.main.XAMain;
import com.prireza.sdks.ysdk.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;
import com.xuegao.sanguogj.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/**
 * From the start: a new guest at the play-time cap gets the game's popup, which loads its url, takes
 * no second instruction on top and logs out when closed; then a QQ user registers a minor's real
 * name, logs in again, and the login rules reach the game's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MinorLoginDialogTest {
    /**
     * Every message the bridge posts back to the game, in order. It is cleared before each step
     * whose output is checked.
     */
    private final List<String> mSent = new ArrayList<>();
    /**
     * Notices recorded by the listener set after init, before they pass on to YSDKCallback's own
     * handling.
     */
    private final List<AntiAddictRet> mLoginLimits = new ArrayList<>();
    private final List<AntiAddictRet> mTimeLimits = new ArrayList<>();

    /**
     * Polls at most 500 times at 20 ms, about 10 seconds, idling the main looper each round so
     * posted work runs. The final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts log lines exactly equal to the given request line, so each finished reportExecute
     * call adds one.
     */
    private long count(StandInServer server, String line) {
        return server.log().stream().filter(line::equals).count();
    }

    /**
     * Looks for the raw fragment "callbackType":"<type>" in the message text instead of parsing
     * the JSON.
     */
    private boolean sent(String callbackType) {
        return mSent.stream().anyMatch(m -> m.contains("\"callbackType\":\"" + callbackType + "\""));
    }

    @Test
    public void newGuestAtTheCapGetsThePopupAndARegisteredMinorTheDialogOnce() throws Exception {
        // A zero play limit makes the first login already at the cap. The property is cleared
        // again before the later logins.
        System.setProperty("standin.playLimitSeconds", "0");
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        YSDKSystem.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        XAMain.setUp(game, (obj, method, message) -> mSent.add(message));
        XAMain.callManager(11, "init", new JSONObject());
        // A fixed 2-second wait for the auto-login started by init to settle. The condition
        // depends only on time, so await passes once the wait is over.
        long autoLoginDone = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > autoLoginDone);
        // Each override records the notice and then calls super, so the game still receives it.
        YSDKApi.setAntiAddictListener(new YSDKCallback() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
                mLoginLimits.add(ret);
                super.onLoginLimitNotify(ret);
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                mTimeLimits.add(ret);
                super.onTimeLimitNotify(ret);
            }
        });
        XAMain.callManager(11, "login", new JSONObject().put("lp", 7));
        // Waits for both the first time-limit notice and exactly one reportExecute request before
        // the popup is inspected.
        await(() -> mTimeLimits.size() == 1 && count(server, "GET /hope/reportExecute") == 1);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        WebView web = window.getContentView().findViewById(R.id.pop_window_webview);
        // The popup's webview must have loaded exactly the notice URL, which must be a /hope/page/
        // address.
        assertEquals(mTimeLimits.get(0).url, shadowOf(web).getLastLoadedUrl());
        assertTrue(mTimeLimits.get(0).url, mTimeLimits.get(0).url.contains("/hope/page/"));
        // Advances the worker looper's clock five minutes so its delayed work runs at once. A
        // second notice must follow.
        shadowOf(YSDKThreadManager.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_WORKER))
                .idleFor(Duration.ofMinutes(5));
        await(() -> mTimeLimits.size() == 2);
        // The second notice must reuse the popup already showing: the latest popup is still the
        // same object.
        assertSame(window, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Cleared so the logout check sees only what the close click sends.
        mSent.clear();
        window.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(window.isShowing());
        assertTrue(sent("logout"));
        System.clearProperty("standin.playLimitSeconds");

        mSent.clear();
        // For the second login (lp 1), the first message sent must be the login result with code
        // "0", and the reportExecute count must reach two.
        XAMain.callManager(11, "login", new JSONObject().put("lp", 1));
        await(() -> sent("login") && count(server, "GET /hope/reportExecute") == 2);
        assertTrue(mSent.get(0).contains("\"code\":\"0\""));

        // Registers a real name for the logged-in user. ret 0 means it was accepted, and the
        // certification query must then give isRealName 1 and adultType 2.
        RegisterRealNameRequestPara para = new RegisterRealNameRequestPara();
        para.real_name = "王小明";
        para.cert_type = "0";
        para.cert_id = "110101201501011234";
        List<BaseRet> registered = new ArrayList<>();
        RealNameApi.getInstance().registerRealName(para, registered::add);
        await(() -> registered.size() == 1);
        assertEquals(0, registered.get(0).ret);
        List<CertificationRect> cert = new ArrayList<>();
        AntiAddictionApi.getInstance().queryCertification(cert::add);
        await(() -> cert.size() == 1);
        assertEquals(1, cert.get(0).isRealName);
        assertEquals(2, cert.get(0).adultType);

        // Logs out through the game's callFunc path before messages are cleared, so the third
        // login starts from a logged-out state.
        XAMain.callManager(11, "callFunc", new JSONObject().put("funcName", "logout"));
        mSent.clear();
        XAMain.callManager(11, "login", new JSONObject().put("lp", 1));
        // Waits for an alert dialog and a third reportExecute. The alert must show the first
        // login-limit notice's title and content and must not be cancelable.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && count(server, "GET /hope/reportExecute") == 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AntiAddictRet limit = mLoginLimits.get(0);
        assertTrue(dialog.isShowing());
        assertEquals(limit.title, shadowOf(dialog).getTitle().toString());
        assertEquals(limit.content, shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // Pressing the positive button must send logout exactly when the notice is modal (modal ==
        // 1), and must send none otherwise.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(limit.modal == 1, sent("logout"));
    }
}
