/*
 * Exercises the floating icon from several sides: reply parsing, touch snapping, showing and
 * closing it on login and logout, the menu and its pages, red points, close tips, flip sensing,
 * notch correction and memory cleaning. setUp makes a created and resumed activity current in
 * YSDKSystem and starts the StandInServer. tearDown waits on ServerQuiet, pauses FlipSensorManager
 * and closes all IconManager views, so the singletons carry no icon into the next test. Private
 * fields are read by reflection. The Robolectric main looper is driven by hand with idle or
 * idleFor, because the icon is attached through posted work.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconCloseView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewCommonTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.AbstractIconViewInterceptor;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemCleanAppInfo;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemCleanListener;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemoryAccelerateManager;
import com.tencent.ysdk.shell.module.icon.impl.request.FlipSensorManager;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import standin.server.ServerQuiet;
import standin.server.StandInServer;

/** The floating icon, driven through IconModule as a login drives it. */
@RunWith(RobolectricTestRunner.class)
public class IconModuleTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().onCreate(mActivity);
        YSDKSystem.getInstance().onResume(mActivity);
        // Every test gets the server on DEFAULT_PORT, since the login and menu requests go to it.
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    /**
     * Builds a successful login result with ret 0, flag 0, platform 1 and the given open id; the
     * logout in the login test uses ret 1 and flag 3100 instead.
     */
    private static UserLoginRet login(String openId) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = 1;
        ret.open_id = openId;
        return ret;
    }

    /**
     * Reads IconManager's private mIconView, which is null when no icon exists, as after the
     * logout in the login test.
     */
    private static IconViewInterface iconView() throws Exception {
        Field field = IconManager.class.getDeclaredField("mIconView");
        field.setAccessible(true);
        return (IconViewInterface) field.get(IconManager.getInstance());
    }

    /** Runs the main looper until the icon is attached, or 10 s pass. */
    private static IconViewInterface waitForIcon() throws Exception {
        // The deadline is wall-clock time because the menu reply comes from the network. idle()
        // only runs main-looper tasks that are already due, so the loop sleeps 50 ms between polls
        // to let the reply land.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            IconViewInterface icon = iconView();
            // An icon object can exist before its view is added, so only a view with a non-null
            // parent counts as shown.
            if (icon != null && icon.getIconView().getParent() != null) {
                return icon;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Closes the icon as a logout does, so the next test starts with none. */
    @After
    public void tearDown() {
        // The server is let go quiet before the views are closed, and the flip sensor is paused so
        // listeners registered in the flip tests stop listening.
        ServerQuiet.await();
        FlipSensorManager.getInstance().onPause();
        IconManager.getInstance().closeAllView();
    }

    /**
     * Looks only at fields declared on owner's own runtime class; a field inherited from a
     * superclass makes getDeclaredField throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Moves the main looper's virtual clock forward by ms and runs every task that falls due on
     * the way, unlike idle(), which runs only tasks already due.
     */
    private static void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Dispatches a single-pointer event at view-local x, y with no meta state; the down time and
     * the event time are both set to now.
     */
    private static void touch(View view, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Presses the icon, drags it to (x, y), or onto the close target when x is negative, and lets go. */
    private static void drag(View icon, int x, int y) throws Exception {
        // The press lands at (10,10) inside the icon. The move uses absolute values, so a call
        // with x -1 and y -1 first moves to (1,1) before the close target's position is known.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, Math.abs(x), Math.abs(y));
        // 100 ms of looper time lets the background that holds the close target lay out before its
        // location is read.
        runFor(100);
        if (x < 0) {
            View target = ((View) field(IconManager.getInstance(), "mBackGround"))
                    .findViewById(Res.id("com_tencent_ysdk_icon_close_target"));
            int[] at = new int[2];
            target.getLocationOnScreen(at);
            // Aims at the centre of the target. For example, a target at (400, 1200) that is 100
            // by 100, with a 24 px status bar, gives a move to (450, 1274).
            x = at[0] + target.getWidth() / 2;
            y = at[1] + target.getHeight() / 2 + ViewUtils.getStatusBarHeight(YSDKSystem.getInstance().getActivity());
            touch(icon, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(icon, MotionEvent.ACTION_UP, x, y);
        // Two seconds of looper time let work posted on release finish before the caller asserts.
        runFor(2000);
    }

    @Test
    public void menuParseKeepsOnlyItemsWithShowMe() throws Exception {
        // Both menu items come from one template. The third placeholder puts "show_me":1, into
        // item a's red_point only, so b lacks it and must be left out of the parsed list.
        String item = "{\"uniq_id\":\"%s\",\"title\":\"t\",\"jmp_url\":\"http://x/%s\",\"pic_url\":\"http://x/p.png\","
                + "\"red_point\":{%s\"has_red\":1,\"id\":\"r_%s\",\"last_ts\":1}}";
        String json = "{\"ret\":0,\"data\":{\"static\":{\"icon_can_be_showed\":1,\"menu_tag\":\"tag\",\"menu_list\":["
                + String.format(item, "a", "a", "\"show_me\":1,", "a") + ","
                + String.format(item, "b", "b", "", "b") + "]}}}";
        GetMenuResponse response = new GetMenuResponse();
        response.parseSuccessResponse(200, new SafeJSONObject(json));

        // icon_can_be_showed 1 reads as true, only item a survives, and menu_tag is copied into
        // mMenuTag.
        assertTrue(response.iconCanBeShowed);
        assertEquals(1, response.mItems.size());
        assertEquals("a", response.mItems.get(0).getUniqId());
        assertEquals("tag", response.mMenuTag);
    }

    @Test
    public void releaseSnapsToTheNearestEdge() {
        // Starts at -1, so a drop that never reaches onTouchUp fails the equality check.
        final AtomicInteger edge = new AtomicInteger(-1);
        IconViewTouchStrategy strategy = new IconViewCommonTouchStrategy(mActivity,
                new IconViewTouchStrategy.IconViewTouchCallback() {
                    public void onClick(View v) {
                    }

                    public void onTouchDown() {
                    }

                    public void onTouchMove(int x, int y) {
                    }

                    public void onTouchUp(int x, int y, int e) {
                        edge.set(e);
                    }

                    public void onCancel() {
                    }
                });
        int w = ViewUtils.getScreenWidth(mActivity);
        int h = ViewUtils.getScreenHeight(mActivity);
        View view = new View(mActivity);
        // Each row holds x, y and the expected edge value. On a 1080 by 1920 screen the third drop
        // is at (432, 2): 432 px from the left, 648 from the right, 2 from the top and 1918 from
        // the bottom, so the top wins and the value is 2.
        int[][] drops = {{w - 5, h / 2, 1}, {5, h / 2, 0}, {w * 2 / 5, 2, 2}, {w * 2 / 5, h - 2, 3}};
        for (int[] drop : drops) {
            long t = SystemClock.uptimeMillis();
            // Each drop is a full down, move and up sent straight to the strategy on an unattached
            // view; onTouchUp is the only callback that records anything.
            strategy.handleTouchEvent(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            strategy.handleTouchEvent(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, drop[0], drop[1], 0));
            strategy.handleTouchEvent(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, drop[0], drop[1], 0));
            assertEquals("drop at " + drop[0] + "," + drop[1], drop[2], edge.get());
        }
    }

    @Test
    public void loginShowsTheIconWithItsMenuAndLogoutClosesIt() throws Exception {
        IconModule module = new IconModule();
        // The login result goes straight to IconModule, and the icon appears only after the
        // get_menu reply, hence the polling wait.
        module.OnLoginNotify(login("open_icon_1"));

        IconViewInterface icon = waitForIcon();
        assertNotNull("icon shown after get_menu", icon);
        assertEquals(View.VISIBLE, icon.getIconView().getVisibility());
        // The server's menu has two items, and at least one unread red point sets the icon's new
        // flag.
        assertEquals(2, FloatMenu.getMenuInstance().getItems().size());
        assertTrue("a new item puts the red dot on the icon", FloatMenu.getMenuInstance().getIconIsNew());


        UserLoginRet logout = new UserLoginRet();
        // A logout notification with ret 1, flag 3100 and login type 3; one idle runs the posted
        // close.
        logout.ret = 1;
        logout.flag = 3100;
        logout.setLoginType(3);
        module.OnLoginNotify(logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(icon.getIconView().isAttachedToWindow());
        // After the logout the view is detached and IconManager no longer holds an icon.
        assertNull(iconView());
    }

    @Test
    public void dragSnapsToAnEdgeSavedPerOpenidAndADropOnTheTargetAsksToClose() throws Exception {
        // Both modules are created by fetching them by name, so the real login below reaches the
        // icon module.
        ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_ICON);
        ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER);
        UserApi.getInstance().login(ePlatform.QQ);
        View icon = waitForIcon().getIconView();
        // Stored positions are keyed by this open id.
        String openId = UserApi.getInstance().getLoginRecord().open_id;
        // Two seconds let the freshly shown icon settle before the first drag.
        runFor(2000);
        int w = ViewUtils.getScreenWidth(mActivity);

        drag(icon, w - 5, ViewUtils.getScreenHeight(mActivity) / 2);
        // A drop at the right edge must store an x past mid-screen for this open id, while an
        // unrelated key reads -1, meaning nothing is stored.
        assertTrue("snapped right and saved", IconViewStorageHelper.getLocationXFromStorage(openId) > w / 2);
        assertEquals(-1, IconViewStorageHelper.getLocationXFromStorage(openId + "_other"));

        IconCloseView closeView = (IconCloseView) field(IconManager.getInstance(), "mIconCloseView");
        View tip = (View) field(closeView, "mIconClosePopWindowView");
        // A drop on the close target hides the icon and shows the close tip; the not-close button
        // makes the icon visible again.
        drag(icon, -1, -1);
        assertEquals(View.GONE, icon.getVisibility());
        assertNotNull("close tip shown", tip.getParent());
        tip.findViewById(Res.id("com_tencent_ysdk_icon_close_not_close")).performClick();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Settles again so the second drag starts from a shown, idle icon.
        runFor(2000);

        drag(icon, -1, -1);
        // Confirming the close detaches the tip and leaves the icon hidden.
        tip.findViewById(Res.id("com_tencent_ysdk_icon_close_still_close")).performClick();
        assertNull(tip.getParent());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void tapOpensTheMenuAndAnItemOpensItsPageAndMarksItsRedPointRead() throws Exception {
        new IconModule().OnLoginNotify(login("open_menu"));
        View icon = waitForIcon().getIconView();
        runFor(2000);
        // A down and an up at the same point with no move count as a tap.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        runFor(1000);
        FloatMenuView menu = (FloatMenuView) field(IconManager.getInstance(), "mFloatMenuView");
        ViewGroup rows = (ViewGroup) menu.findViewById(Res.id("com_tencent_ysdk_icon_menu_list"));
        assertNotNull("menu shown", menu.getParent());
        // The icon is hidden while the menu is open.
        assertEquals(View.GONE, icon.getVisibility());
        // One row per menu item, two here as in the login test.
        assertEquals(2, rows.getChildCount());

        MenuItem item = FloatMenu.getMenuInstance().getItems().get(0);
        assertTrue(item.isNew());
        // Clicking the first row opens its jump URL in the float-menu browser and clears the
        // item's new state; startsWith allows the loaded URL to carry extra text after the jump
        // URL.
        rows.getChildAt(0).performClick();
        YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.FLOAT_MENU_WEBVIEW_TYPE);
        WebView page = (WebView) browser.getView().findViewById(Res.id("com_tencent_ysdk_icon_webView"));
        assertTrue(page.getUrl(), page.getUrl().startsWith(item.getJumpUrl()));
        assertFalse("red point read", item.isNew());

        // Closing the browser from outside brings the icon back once posted work has run for 500
        // ms.
        browser.closeFromOuter();
        runFor(500);
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void readingAnItemsRedPointClearsIt() {
        // An id that was never marked read shows its dot. stateUpdate records the timestamp, so
        // the same id and time then read as seen, while a later one, 200 after 100, shows the dot
        // again. A null id never shows.
        assertTrue(IconRedPointManager.needShowRedPoint("red_x", "100"));
        IconRedPointManager.stateUpdate("red_x", "100");
        assertFalse(IconRedPointManager.needShowRedPoint("red_x", "100"));
        assertTrue("a newer timestamp shows it again", IconRedPointManager.needShowRedPoint("red_x", "200"));
        assertFalse(IconRedPointManager.needShowRedPoint(null, "1"));
    }

    @Test
    public void closeTipOffersNoMoreTipsAfterThreeCloses() throws Exception {
        String openId = UserApi.getInstance().getLoginRecord().open_id;
        IconCloseView closeView = new IconCloseView(mActivity, null);
        Field boxField = IconCloseView.class.getDeclaredField("mNoMoreTipsBox");
        boxField.setAccessible(true);
        View box = (View) boxField.get(closeView);

        // With three closes stored, the next showNoMoreTipsWindow raises the count to 4 and keeps
        // the no-more-tips box invisible. At 4 the box turns visible and the count stays at 4.
        IconViewStorageHelper.saveIconCloseCount(openId, 3);
        closeView.showNoMoreTipsWindow();
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertEquals(4, IconViewStorageHelper.getIconCloseCount(openId));

        closeView.showNoMoreTipsWindow();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(4, IconViewStorageHelper.getIconCloseCount(openId));
    }

    @Test
    public void twoFlipsWithinASecondAndAHalfCallOnFlip() throws Exception {
        // The z readings 9, -9, -9, 9 turn the device over and back, all sent at once and so
        // within the time window, and they must produce exactly one onFlip.
        assertEquals(1, flipsHeard(false));
    }

    @Test
    public void flipsAreStillHeardAfterAPauseAndResume() throws Exception {
        assertTrue("flip heard after resume", flipsHeard(true) > 0);
    }

    /**
     * Adds an accelerometer to the shadow of the SensorManager that FlipSensorManager holds. The
     * listener is registered before the optional onPause and onResume, so a count above zero shows
     * that listening survives them.
     */
    private static int flipsHeard(boolean pauseAndResume) throws Exception {
        Field field = FlipSensorManager.class.getDeclaredField("mSensorManager");
        field.setAccessible(true);
        ShadowSensorManager shadow = shadowOf((SensorManager) field.get(FlipSensorManager.getInstance()));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        final AtomicInteger flips = new AtomicInteger();
        FlipSensorManager.getInstance().regFlipListener(() -> flips.incrementAndGet());
        if (pauseAndResume) {
            FlipSensorManager.getInstance().onPause();
            FlipSensorManager.getInstance().onResume();
        }
        // Only z changes while x and y stay 0, so each reading points either face up or face down.
        for (float z : new float[] {9f, -9f, -9f, 9f}) {
            shadow.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, z}).build());
        }
        return flips.get();
    }

    @Test
    @Config(qualifiers = "land")
    public void besideARightCutoutTheIconStillReachesTheLeftEdge() {
        // In landscape, the cutout is an 80 px wide rect at the right end of the window, from w-80
        // to w and 100 px tall.
        final int w = ViewUtils.getScreenWindowWidth(mActivity);
        // The overrides make correctLocation always see a notch and treat the icon as around it.
        AbstractIconViewInterceptor interceptor = new AbstractIconViewInterceptor(YSDKSystem.getInstance()) {
            @Override
            protected INotch getINotch() {
                return activity -> new NotchInfo(true, new Rect(w - 80, 0, w, 100));
            }

            @Override
            protected boolean isAroundNotch() {
                return true;
            }
        };
        View icon = new View(mActivity);
        icon.layout(0, 0, 100, 100);
        // A 100 px square icon at x 0, y 300 sits on the left side, away from the right cutout, so
        // x must stay 0.
        Point location = new Point(0, 300);
        interceptor.correctLocation(icon, location, false);
        assertEquals(0, location.x);
    }

    @Test
    public void memoryCleanKillsTheBackgroundAppsItScanned() throws Exception {
        // One cached process of another package whose process name has a suffix; the scan must
        // report the package name without the :push part.
        RunningAppProcessInfo other = new RunningAppProcessInfo("com.example.other:push", 4321, null);
        other.uid = 10099;
        other.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        ShadowActivityManager am = shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(List.of(other));
        // The kill permission is granted so the clean step can act on background processes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.KILL_BACKGROUND_PROCESSES);
        // Two counts: one for onScanFinished and one for onCleanFinished.
        final CountDownLatch done = new CountDownLatch(2);
        final List<MemCleanAppInfo> scanned = new ArrayList<>();
        MemoryAccelerateManager.getInstance().startMemoryScanAndClean(new MemCleanListener() {
            public void onScanFinished(ArrayList<MemCleanAppInfo> list) {
                scanned.addAll(list);
                done.countDown();
            }

            public void onCleanFinished(long bytes) {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, scanned.size());
        assertEquals("com.example.other", scanned.get(0).packageName);
        // Waits up to 50 polls of 100 ms, 5 s in all, for the shadow to record the background
        // package.
        for (int i = 0; i < 50 && am.getBackgroundPackage() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("com.example.other", am.getBackgroundPackage());
    }
}
