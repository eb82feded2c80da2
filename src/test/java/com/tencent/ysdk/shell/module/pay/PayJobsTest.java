/*
 * Runs pay flows against the app that PayTestApp starts before each test, both through the
 * game-side call names (workParams, work, callFunc) and through PayApi directly. It checks what
 * reaches callbacks, the icon bubble, the browser, the server log and the Robolectric log. PayApi
 * results come to mListener, which collects them in mRets for awaitRets to poll, while game-side
 * answers are fetched with PayTestApp.await. Tests that change shared switches, the login state,
 * env and log flags, the sandbox config or the dev flag put them back in finally blocks.
 */
package com.tencent.ysdk.shell.module.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prireza.main.XAMain;
import com.tencent.midas.api.MidasTestSwitch;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.msgbox.impl.ObjectStorageHelper;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import standin.sandbox.SandboxHost;
import standin.server.ServerQuiet;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Three bytes passed wherever an icon image is required; nothing checks their content.
     */
    private static final byte[] ICON = {1, 2, 3};
    /**
     * A copy-on-write list, because the listener can add results from another thread while
     * awaitRets reads the size.
     */
    private final List<PayRet> mRets = new CopyOnWriteArrayList<>();
    /**
     * Every PayRet the listener receives is appended to mRets.
     */
    private final PayListener mListener = mRets::add;

    @Before
    public void setUp() throws Exception {
        PayTestApp.start();
    }

    @After
    public void tearDown() {
        ServerQuiet.await();
    }

    private static JSONObject order() throws Exception {
        return new JSONObject().put("zoneId", "1").put("saveValue", "60").put("isCanChange", false);
    }

    /**
     * True once at least count results have arrived, false after 10 s; earlier results from the
     * same test count toward the total.
     */
    private boolean awaitRets(int count) {
        return PayTestApp.settleUntil(() -> mRets.size() >= count, 10000);
    }

    @Test
    public void gamePayOfAUserWhoDoesNotPayIsCancelled() throws Exception {
        // workParams answers the string "true" when it accepts the order; work then starts the
        // pay, and its answer is collected by await under the same name.
        assertEquals("true", PayTestApp.call("workParams", order()));
        PayTestApp.call("work", null);

        JSONObject callback = PayTestApp.await("work");
        // code "1" with the cancel message, as MidasTestSwitch has not marked the user as paid.
        assertEquals("1", callback.getString("code"));
        assertEquals("取消支付", callback.getString("msg"));
    }

    @Test
    public void gamePayOfAPayingUserSucceeds() throws Exception {
        MidasTestSwitch.setPaid(true);
        try {
            assertEquals("true", PayTestApp.call("workParams", order()));
            PayTestApp.call("work", null);

            JSONObject callback = PayTestApp.await("work");
            assertEquals("0", callback.getString("code"));
            assertEquals("Succ", callback.getString("msg"));

            // The icon's second child is the bubble TextView that shows the payment notice.
            IconViewInterface icon = ReflectionHelpers.getField(IconManager.getInstance(), "mIconView");
            TextView bubble = (TextView) ((ViewGroup) icon.getIconView()).getChildAt(1);
            // Polls in 100 ms steps of main-looper time, for up to 10 s, until the bubble reads
            // Payment received.
            assertTrue(PayTestApp.settleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return "Payment received".equals(bubble.getText().toString());
            }, 10000));
            // The icon is in mode 1 while the bubble shows; 3 s later it is back in mode 0 and the
            // bubble text is cleared.
            assertEquals(1, icon.getCurrentIconViewMode());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(0, icon.getCurrentIconViewMode());
            assertEquals("", bubble.getText().toString());
        } finally {
            MidasTestSwitch.setPaid(false);
        }
    }

    @Test
    public void workParamsWithoutZoneIdIsRefusedAndWorkThenFails() throws Exception {
        // Sets _isCanChange to null on the manager stored under key 11 in XAMain's sManagers map.
        // With zoneId also removed, workParams must answer false and the later work call must
        // throw NullPointerException.
        Map<Integer, Object> managers = ReflectionHelpers.getStaticField(XAMain.class, "sManagers");
        ReflectionHelpers.setField(managers.get(11), "_isCanChange", null);
        JSONObject params = order();
        params.remove("zoneId");
        assertEquals("false", PayTestApp.call("workParams", params));
        assertThrows(NullPointerException.class, () -> PayTestApp.call("work", null));
    }

    @Test
    public void payAfterLogoutAsksToLogInAgain() throws Exception {
        // Logs out through callFunc and settles for 500 ms; the pay must then answer with the
        // expired-login message, and finally logs in again.
        PayTestApp.call("callFunc", new JSONObject().put("funcName", "logout"));
        PayTestApp.settle(500);
        try {
            assertEquals("true", PayTestApp.call("workParams", order()));
            PayTestApp.call("work", null);

            assertEquals("登录态过期，请重新登录", PayTestApp.await("work").getString("msg"));
        } finally {
            PayTestApp.login();
        }
    }

    @Test
    public void afterAFailedPayTheServerPageOpensInTheBrowser() {
        // Closes any open push-message browser first, so the check can only pass on a page opened
        // by this recharge.
        YSDKWebBrowserManager.closeForOut(YSDKWebBrowserManager.PUSH_MSG_WEBVIEW_TYPE);
        PayApi.getInstance().recharge("1", "60", false, ICON, "", mListener);

        // The expected page is the failed-pay path for this open id with pay_errcode 2, matched as
        // the end of the loaded URL.
        String page = "/msg/page/afterpayFailed?openid=" + PayTestApp.sOpenId + "&pay_errcode=2";
        assertTrue(PayTestApp.settleUntil(() -> {
            YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.PUSH_MSG_WEBVIEW_TYPE);
            return browser != null && browser.getView().getParent() != null && ((WebView) browser.getView()
                    .findViewById(Res.id("com_tencent_ysdk_icon_webView"))).getUrl().endsWith(page);
        }, 10000));
    }

    @Test
    public void goodsPaysAnswerThroughTheListenerWithEnvAndLog() {
        PayItem item = new PayItem();
        item.id = "sword";
        item.price = 10;
        item.num = 2;
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = "1";
        para.payItem = item;
        para.resData = ICON;
        PayApi pay = PayApi.getInstance();
        // Item sword at price 10, count 2, zone 1 and not changeable gives
        // sword*10*2&zoneId=1&isCanChange=0, with false written as 0.
        assertEquals("sword*10*2&zoneId=1&isCanChange=0", pay.getPayProductId(false, item, "1", ""));
        pay.setEnv("test");
        pay.setLogEnable(true);
        try {
            // Three purchase calls, and each must answer through mListener with flag 4001 and a
            // message that names env test.
            pay.bugGoods("1", "http://localhost:18089/goods/token", false, ICON, "", mListener);
            pay.buyGoods(para, mListener);
            pay.buyGoods(PayTestApp.sOpenId, item, "", ICON, false, "1", "ext", mListener);

            assertTrue(awaitRets(3));
            for (PayRet ret : mRets) {
                assertEquals(4001, ret.flag);
                assertTrue(ret.msg, ret.msg.contains("env test"));
            }
            // With logging enabled, the MidasStandIn tag gets one line per purchase, three in all.
            assertEquals(3, ShadowLog.getLogsForTag("MidasStandIn").size());
        } finally {
            // The env and log flags go back to release and off.
            pay.setEnv("release");
            pay.setLogEnable(false);
        }
    }

    @Test
    public void sandboxPayEncodesThenTakesTheHostReply() {
        // Starts a SandboxHost, sets an offer id and switches SandboxConfig to sandbox mode before
        // the recharge.
        SandboxHost host = SandboxHost.start(YSDKSystem.getInstance().getApplicationContext());
        SandboxConfig.setOfferId("sandbox-offer");
        SandboxConfig.setSandBoxEnv();
        try {
            PayApi.getInstance().recharge("1", "60", false, ICON, "", mListener);

            assertTrue(awaitRets(1));
            // The recharge must post to /pay/encode_pay_info, and the host must record the single
            // event 256. The PayRet must have flag 4001, payState 1 and a message that starts with
            // the host's nothing-charged text.
            assertTrue(PayTestApp.sServer.log().contains("POST /pay/encode_pay_info"));
            assertEquals(List.of(256), host.events());
            PayRet ret = mRets.get(0);
            assertEquals(4001, ret.flag);
            assertEquals(1, ret.payState);
            assertTrue(ret.msg, ret.msg.startsWith("the sandbox host charged nothing for payid "));
        } finally {
            // isSandboxEnv is cleared by reflection and the offer id emptied.
            ReflectionHelpers.setStaticField(SandboxConfig.class, "isSandboxEnv", false);
            SandboxConfig.setOfferId("");
        }
    }

    @Test
    public void loginMessageIsShownOnceAcrossLogins() throws Exception {
        // PayTestApp's login already showed the welcome message. The record stored under
        // YSDK_MSG_BOX_SHOW_login_ plus the open id holds a count of 1 first, then a time in
        // seconds later than now.
        assertTrue(PayTestApp.sLoginMessage, PayTestApp.sLoginMessage.contains("Welcome back, " + PayTestApp.sOpenId));
        String key = "YSDK_MSG_BOX_SHOW_login_" + PayTestApp.sOpenId;
        long[] record = (long[]) ObjectStorageHelper.read(key);
        assertEquals(1, record[0]);
        assertTrue(record[1] > System.currentTimeMillis() / 1000);
        PayTestApp.call("callFunc", new JSONObject().put("funcName", "logout"));
        PayTestApp.settle(500);
        // Server log size before logging in again, so only the requests made after this point are
        // searched.
        int asked = PayTestApp.sServer.log().size();

        PayTestApp.login();

        // The new login must request /msg/msg_push again; after a 300 ms settle the stored record
        // must be unchanged, so the message was not counted a second time.
        assertTrue(PayTestApp.settleUntil(() -> PayTestApp.sServer.log().subList(asked, PayTestApp.sServer.log().size())
                .contains("GET /msg/msg_push"), 10000));
        PayTestApp.settle(300);
        assertArrayEquals(record, (long[]) ObjectStorageHelper.read(key));
    }

    @Test
    public void devSelfCheckReportsAMissingBillingActivity() {
        YSDKSystem system = YSDKSystem.getInstance();
        // checkModuleConfig runs its checks with mIsDev on; the flag is set by reflection and
        // cleared in finally.
        ReflectionHelpers.setField(system, "mIsDev", true);
        try {
            ModuleManager.getInstance().checkModuleConfig();
            // With the wallet activity declared, no YSDK Error line names it.
            assertFalse(errorLogged("APMidasQQWalletActivity"));

            Context app = RuntimeEnvironment.getApplication();
            // Removing the activity from the package manager shadow makes the next check log that
            // it has not been declared.
            shadowOf(app.getPackageManager()).removeActivity(
                    new ComponentName(app.getPackageName(), "com.tencent.midas.qq.APMidasQQWalletActivity"));
            ModuleManager.getInstance().checkModuleConfig();
            assertTrue(errorLogged("APMidasQQWalletActivityhas not been declared"));
        } finally {
            ReflectionHelpers.setField(system, "mIsDev", false);
        }
    }

    @Test
    public void devSelfCheckOfAManifestWithoutPermissionsReportsThemMissing() {
        YSDKSystem system = YSDKSystem.getInstance();
        ReflectionHelpers.setField(system, "mIsDev", true);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Clearing requestedPermissions on the package info leaves no permission declared.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = null;
            ModuleManager.getInstance().checkModuleConfig();

            int missing = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if ("YSDK Error: Missing Android Permission android.permission.INTERNET".equals(item.msg)) {
                    missing++;
                }
            }
            // Once from the basic check, once from the pay module's.
            assertEquals(2, missing);
        } finally {
            ReflectionHelpers.setField(system, "mIsDev", false);
        }
    }

    /**
     * True if any Robolectric log message contains both YSDK Error and text; messages that are
     * null are skipped.
     */
    private static boolean errorLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("YSDK Error") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
