/*
 * Exercises the user module end to end under Robolectric: platform logins, stored and local
 * logins, logout, wake-up intents, relation queries, free login and the timed user tasks. Results
 * are gathered by a Recorder set as the game's listener. setUp rebuilds YSDKSystem around a fresh
 * activity, sets both sUserAgrees flags to true, clears the free-login info and re-inits the
 * "user" module. tearDown puts those statics and the script bridge back. Results are delivered
 * through the main looper, so tests use await, which idles it until the wanted count is reached.
 * restart() nulls several singletons to stand for a new launch.
 */
package com.tencent.ysdk.shell.module.user.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.prireza.main.XAMain;
import com.prireza.sdks.ysdk.YSDKCallback;
import com.prireza.sdks.ysdk.YSDKManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.util.ReflectionHelpers;

import standin.server.ServerQuiet;
import standin.server.StandInServer;

/** Login, logout and wake-up, driven through UserApi against the sign-in stand-ins and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    /**
     * Records each kind of notification in arrival order. It is also registered as an inner login
     * listener, where only logins is read.
     */
    private static class Recorder implements UserListener, UserInnerLoginListener {
        /**
         * Copy-on-write because await reads its size and last element while results may still be
         * added.
         */
        final List<UserLoginRet> logins = new CopyOnWriteArrayList<>();
        final List<WakeupRet> wakeups = new ArrayList<>();
        final List<UserRelationRet> relations = new ArrayList<>();

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            logins.add(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            wakeups.add(ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            relations.add(ret);
        }
    }

    private Recorder mGame;
    private UserModule mModule;

    @Before
    public void setUp() {
        // Started before anything else. wxLoginWithoutTheAppGoesThroughTheScanCode calls start
        // again later just to read the log.
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // Built first: what an earlier test left on the main looper runs here, with an activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears whatever the previous test left in YSDKSystem before this activity is wired in.
        YSDKSystem.getInstance().tearDown();
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        YSDKSystem.getInstance().onCreate(activity);
        // Both flags start true for every test. Tests that need a refusal set them false, and
        // tearDown sets them back.
        Tencent.sUserAgrees = true;
        WXAPIFactory.sUserAgrees = true;
        // Empty login info, so free-login data from freeLoginUsesTheCloudLoginInfo does not reach
        // later QQ logins.
        FreeLoginUserApiImpl.getInstance().setLoginInfo("");
        mModule = (UserModule) ModuleManager.getInstance().getModuleByName("user");
        // init is run by hand. It also reads the stored QQ and WX records, which
        // theNewerOfTheQQAndWXRecordsIsChosenAtStart relies on.
        mModule.init();
        mGame = new Recorder();
        UserApi.getInstance().setUserListener(mGame);
    }

    @After
    public void tearDown() {
        ServerQuiet.await();
        FreeLoginUserApiImpl.getInstance().setLoginInfo("");
        Tencent.sUserAgrees = true;
        WXAPIFactory.sUserAgrees = true;
        // Cleared because the failure test sets it before each login call.
        YSDKCallback._JS_Logining = false;
        // Nulls sBridge so a capture installed by scriptBridge does not outlive its test.
        ReflectionHelpers.setStaticField(XAMain.class, "sBridge", null);
    }

    /** What the game's script receives. */
    private static List<JSONObject> scriptBridge() {
        List<JSONObject> sent = new CopyOnWriteArrayList<>();
        // Replaces the game's static bridge. The returned list collects each message parsed as
        // JSON, and a message that is not JSON throws.
        ReflectionHelpers.setStaticField(XAMain.class, "sBridge", (XAMain.ScriptBridge) (obj, method, message) -> {
            try {
                sent.add(new JSONObject(message));
            } catch (Exception e) {
                throw new IllegalStateException(message, e);
            }
        });
        return sent;
    }

    /** The next start, within this JVM: the SDK's singletons go, the app's database stays. */
    private static void restart() {
        YSDKSystem.getInstance().tearDown();
        // Each listed class has its static instance field nulled, so state held in those
        // singletons does not carry into the simulated next start.
        for (Class<?> c : new Class<?>[] {ModuleManager.class, UserApi.class, QQUserApi.class, WXUserApi.class,
                GuestUserApi.class, FreeLoginUserApiImpl.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        YSDKSystem.getInstance().onCreate(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Runs the main looper until the game has count results of the list, or 20 s pass. */
    private static <T> T await(List<T> list, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Idles the main looper every 20 ms while the list has fewer than count items, for up to
        // 20 s of wall time. For example, count 2 returns list.get(1), the second result.
        while (list.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no result within 20 s", list.size() >= count);
        return list.get(count - 1);
    }

    /** Runs the main looper a little longer, for results that must not come. */
    private static void settle() throws InterruptedException {
        // 25 rounds of idle plus a 20 ms sleep, roughly half a second, giving late callbacks time
        // to appear.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * count is the total number of logins expected so far, not the number of new ones, so a second
     * login in the same test passes 2.
     */
    private UserLoginRet login(ePlatform platform, int count) throws InterruptedException {
        UserApi.getInstance().login(platform);
        return await(mGame.logins, count);
    }

    @Test
    public void qqLoginIsCheckedStoredAndReported() throws Exception {
        UserLoginRet ret = login(ePlatform.QQ, 1);

        assertEquals(0, ret.ret);
        assertEquals(0, ret.flag);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        assertFalse(ret.open_id.isEmpty());
        assertFalse(ret.getAccessToken().isEmpty());
        assertFalse(ret.getPayToken().isEmpty());
        assertTrue(ret.pf.startsWith("qq_m_qq-"));
        assertEquals(ret.open_id, QQUserTableModel.readLastUserLoginRet().open_id);
        assertEquals(ret.open_id, UserApi.getInstance().getLoginRecord().open_id);
        // A successful login leaves a UserTask registered under UserTask.NAME.
        assertTrue(TaskManager.getInstance().getTaskByName(UserTask.NAME) instanceof UserTask);
        // The server asks this new user for the real name: the registration page opens.
        Intent started;
        boolean registerPage = false;
        // Drains every started activity, because the registration page need not be the first one
        // started.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            registerPage |= RegisterRealNameActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(registerPage);
    }

    @Test
    public void wxLoginWithoutTheAppGoesThroughTheScanCode() throws Exception {
        UserLoginRet ret = login(ePlatform.WX, 1);

        assertEquals(0, ret.flag);
        assertEquals(ePlatform.WX.val(), ret.platform);
        assertFalse(ret.getAccessToken().isEmpty());
        assertEquals(ret.open_id, WXUserTableModel.readLastUserLoginRet().open_id);
        // start is called again only to reach the server's request log.
        List<String> log = StandInServer.start(StandInServer.DEFAULT_PORT).log();
        assertTrue(log.contains("GET /auth/wx_scan_code_login"));
        assertTrue(log.contains("GET /auth/wx_verify_login"));
    }

    @Test
    public void guestLoginGetsAGuestAccount() throws Exception {
        UserLoginRet ret = login(ePlatform.Guest, 1);

        assertEquals(0, ret.flag);
        assertEquals(ePlatform.Guest.val(), ret.platform);
        assertTrue(ret.open_id.startsWith("G_"));
        assertFalse(ret.getPayToken().isEmpty());
        assertEquals(ePlatform.Guest, UserApi.getInstance().getLoginPlatform());
        // The visitor's window (or, for a known visitor, the rules at once) ends in the game's close listener.
        List<String> closed = new CopyOnWriteArrayList<>();
        // The listener only records. await below fails unless closing the web view reaches it
        // within 20 s.
        YSDKApi.setAntiRegisterWindowCloseListener(() -> closed.add("closed"));
        YSDKWebBrowserManager.closeForOut(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);
        await(closed, 1);
    }

    @Test
    public void failuresMapToOneGameCallbackEachWithItsMessage() throws Exception {
        List<JSONObject> sent = scriptBridge();
        // YSDKCallback replaces the Recorder, so results reach the script through sBridge as JSON
        // and are captured in sent.
        UserApi.getInstance().setUserListener(new YSDKCallback());
        // Both SDKs now refuse, so the QQ and WX logins below fail.
        Tencent.sUserAgrees = false;
        WXAPIFactory.sUserAgrees = false;
        QQUserLoginRet stale = new QQUserLoginRet();
        stale.open_id = "STALE";
        stale.access_token = "expired-token";
        stale.pay_token = "expired-token";

        // Set true before each of the three login calls. tearDown resets it.
        YSDKCallback._JS_Logining = true;
        UserApi.getInstance().login(ePlatform.QQ);
        assertEquals("1001 用户取消授权，请重试", codeAndMsg(await(sent, 1)));
        YSDKCallback._JS_Logining = true;
        UserApi.getInstance().login(ePlatform.WX);
        assertEquals("2002 用户取消授权，请重试", codeAndMsg(await(sent, 2)));
        // A stored QQ record with expired tokens, loaded by the init below, is what the following
        // localLogin works from.
        QQUserTableModel.saveUserLoginRet(stale);
        mModule.init();
        YSDKCallback._JS_Logining = true;
        UserApi.getInstance().localLogin();
        assertEquals("3100 您尚未登录或者之前的登录已过期，请重试", codeAndMsg(await(sent, 3)));
        settle();
        // After a further settle there are still exactly three callbacks, so no failure produced a
        // second message.
        assertEquals(3, sent.size());
        // None of the failed logins leaves a UserTask registered.
        assertEquals(null, TaskManager.getInstance().getTaskByName(UserTask.NAME));
    }

    private static String codeAndMsg(JSONObject callback) throws Exception {
        assertEquals("login", callback.getString("callbackType"));
        // Joins code and msg with a space: code "1001" and message m give "1001 m".
        return callback.getString("code") + " " + callback.getString("msg");
    }

    @Test
    public void wxFlagsMapToTheGameCodes() {
        assertEquals(0, mModule.mapWXUserFlag(102001));
        assertEquals(2002, mModule.mapWXUserFlag(2002));
        assertEquals(3100, mModule.mapWXUserFlag(102003));
        assertEquals(2004, mModule.mapWXUserFlag(5));
    }

    @Test
    public void theNewerOfTheQQAndWXRecordsIsChosenAtStart() throws Exception {
        WXUserLoginRet wx = new WXUserLoginRet();
        wx.open_id = "o_wx";
        wx.access_token = "A";
        wx.refresh_token = "R";
        QQUserLoginRet qq = new QQUserLoginRet();
        qq.open_id = "QQ";
        qq.access_token = "A";
        qq.pay_token = "P";

        WXUserTableModel.saveUserLoginRet(wx);
        // The 5 ms sleeps make each saved record newer than the one saved before it, so the later
        // save is the one init picks.
        Thread.sleep(5);
        QQUserTableModel.saveUserLoginRet(qq);
        mModule.init();
        assertEquals(ePlatform.QQ, mModule.getLoginPlatform());

        Thread.sleep(5);
        // Saving WX again makes it the newer record, so the next init switches the platform to WX.
        WXUserTableModel.saveUserLoginRet(wx);
        mModule.init();
        assertEquals(ePlatform.WX, mModule.getLoginPlatform());
    }

    @Test
    public void theStoredRecordLogsInAtTheNextStart() throws Exception {
        String openId = login(ePlatform.QQ, 1).open_id;
        restart();
        // QQ refuses after the restart, so a successful login here has to come from the record
        // saved by the first login.
        Tencent.sUserAgrees = false;
        Recorder inner = new Recorder();
        // The inner listener sees the login that follows YSDKManager.init, without the game asking
        // for one.
        UserApi.setUserInnerLoginListener(inner);
        List<JSONObject> sent = scriptBridge();

        YSDKManager game = new YSDKManager();
        game.init(new JSONObject());
        UserLoginRet auto = await(inner.logins, 1);
        // The game's own login call must then yield exactly one script callback, with code "0" and
        // the stored openId.
        game.login(new JSONObject().put("lp", ePlatform.QQ.val()));
        // Removed so the static inner-listener list does not keep this recorder for later tests.
        UserApi.getInnerLoginListener().remove(inner);

        assertEquals(0, auto.flag);
        assertEquals(1, auto.getLoginType());
        assertEquals(openId, auto.open_id);
        assertEquals(1, sent.size());
        assertEquals("0", sent.get(0).getString("code"));
        assertEquals(openId, sent.get(0).getString("openId"));
    }

    @Test
    public void logoutClearsEveryRecordAndInnerListenersHearIt() throws Exception {
        // Logs in on both platforms so logout has a record on each to clear.
        login(ePlatform.QQ, 1);
        login(ePlatform.WX, 2);
        Recorder inner = new Recorder();
        UserApi.setUserInnerLoginListener(inner);

        UserApi.getInstance().logout();

        // inner was added after both logins, so its first entry is the logout notification.
        assertEquals(3, inner.logins.get(0).getLoginType());
        assertEquals(3100, inner.logins.get(0).flag);
        assertEquals(1, QQUserApi.getInstance().getLoginRecord().ret);
        assertEquals(1, WXUserApi.getInstance().getLoginRecord().ret);
        UserApi.getInnerLoginListener().remove(inner);
    }

    @Test
    public void qqAndWXRelationsCarryTheProfile() throws Exception {
        for (ePlatform platform : new ePlatform[] {ePlatform.QQ, ePlatform.WX}) {
            // Logins and relations grow together, one per platform, so count is 1 for QQ and 2 for
            // WX in both lists.
            int count = mGame.relations.size() + 1;
            String openId = login(platform, count).open_id;

            UserApi.getInstance().queryUserInfo(platform, null);
            UserRelationRet ret = await(mGame.relations, count);

            assertEquals(0, ret.flag);
            assertEquals(openId, ret.persons.firstElement().openId);
            assertFalse(ret.persons.firstElement().nickName.isEmpty());
            // The nickname must match both the one stored for that platform's openId and the one
            // YSDKPlayer holds.
            assertEquals(ret.persons.firstElement().nickName, (platform == ePlatform.QQ
                    ? QQUserTableModel.readPersonInfoByOpenId(openId) : WXUserTableModel.readPersonInfoByOpenId(openId)).nickName);
            assertEquals(ret.persons.firstElement().nickName, YSDKPlayer.getInstance().getNickName());
        }
    }

    @Test
    public void wxWakeupWithAnotherAccountThenSwitchUser() throws Exception {
        login(ePlatform.WX, 1);
        // A WX auth response for an openId other than the logged-in WX user's, written into intent
        // extras by toBundle.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.openId = "o_other_account";
        resp.code = "launch-code";
        resp.state = "from-wx";
        Bundle extras = new Bundle();
        resp.toBundle(extras);

        UserApi.getInstance().handleIntent(new Intent().putExtras(extras));
        // A wake-up for another account is expected as flag 3303.
        assertEquals(3303, await(mGame.wakeups, 1).flag);

        // switchUser(true) must return true and lead to a second login as the wake-up's account.
        assertTrue(UserApi.getInstance().switchUser(true));
        UserLoginRet ret = await(mGame.logins, 2);
        assertEquals(0, ret.flag);
        assertEquals("o_other_account", ret.open_id);
    }

    @Test
    public void aWXWakeupAtStartIsTheLaunchAndStartPlatform() throws Exception {
        login(ePlatform.QQ, 1);
        restart();
        // restart nulled ModuleManager, so the module is fetched, initialised and given the
        // listener again.
        mModule = (UserModule) ModuleManager.getInstance().getModuleByName("user");
        mModule.init();
        UserApi.getInstance().setUserListener(mGame);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.openId = "o_launch";
        resp.code = "launch-code";
        Bundle extras = new Bundle();
        resp.toBundle(extras);

        UserApi.getInstance().handleIntent(new Intent().putExtras(extras));
        await(mGame.wakeups, 1);

        // The wake-up at start sets the launch and start platforms to WX but leaves the stored QQ
        // login platform.
        assertEquals(ePlatform.QQ, mModule.getLoginPlatform());
        assertEquals(ePlatform.WX, mModule.getLaunchPlatform());
        assertEquals(ePlatform.WX, UserApi.getInstance().getStartPlatform());
    }

    @Test
    public void freeLoginUsesTheCloudLoginInfo() throws Exception {
        // Cloud login info as JSON, URL-encoded into the query of a free-login deep link.
        String info = "{\"cloudUserID\":\"cloud_user_1\",\"cloudToken\":\"cloud_token_1\",\"isAutoLogin\":\"1\",\"loginPlatform\":\"1\"}";
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("tencentysdkcom.xuegao.sanguogj://free?loginInfo=" + Uri.encode(info)));
        // Created with the deep-link intent before the QQ login, whose result must then carry the
        // cloud user and token.
        Robolectric.buildActivity(FreeLoginInfoActivity.class, intent).create();

        UserLoginRet ret = login(ePlatform.QQ, 1);

        assertEquals(0, ret.flag);
        assertEquals("cloud_user_1", ret.open_id);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        assertEquals("cloud_token_1", ret.getAccessToken());
        assertEquals("cloud_token_1", UserApi.getInstance().getLoginRecord().getAccessToken());
    }

    @Test
    public void userTaskLogsInAgainFromTheRecordEveryHour() throws Exception {
        String openId = login(ePlatform.QQ, 1).open_id;

        // Advances the worker looper by one simulated hour, after which a second login must reach
        // the game.
        shadowOf(YSDKThreadManager.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_WORKER))
                .idleFor(Duration.ofHours(1));
        UserLoginRet ret = await(mGame.logins, 2);

        assertEquals(0, ret.flag);
        // Expected as login type 1 with the first login's openId, the same type as the
        // stored-record login in theStoredRecordLogsInAtTheNextStart.
        assertEquals(1, ret.getLoginType());
        assertEquals(openId, ret.open_id);
    }

    @Test
    public void userDurationTaskReportsThePlayTimeEveryFiveMinutes() throws Exception {
        String openId = login(ePlatform.QQ, 1).open_id;
        // Lifecycle callbacks, a running activity and YSDKApi.init are put in place before time is
        // advanced.
        YSDKLifeCycle.register(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
        YSDKApi.init();
        int before = BeaconReport.getInstance().getEvents().size();

        // Five simulated minutes on the worker looper, expected to be reported as duration "300".
        shadowOf(YSDKThreadManager.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_WORKER))
                .idleFor(Duration.ofMinutes(5));

        BeaconEvent duration = null;
        List<BeaconEvent> events = BeaconReport.getInstance().getEvents();
        // Searches only events added after before, keeping the last matching duration event.
        for (BeaconEvent event : events.subList(before, events.size())) {
            if (UserDurationTask.EVENT_NAME.equals(event.getCode())) {
                duration = event;
            }
        }
        assertNotNull(duration);
        assertEquals("300", duration.getParams().get("duration"));
        assertEquals(openId, duration.getParams().get("open_id"));
    }
}
