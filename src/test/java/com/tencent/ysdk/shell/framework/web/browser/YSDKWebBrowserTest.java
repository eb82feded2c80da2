/*
 * Drives YSDKWebBrowser through YSDKWebBrowserManager, IntentRouter and IconManager under
 * Robolectric, checking window attachment, sizing, page events, close reasons and the error page.
 * Most tests open a browser and idle the main looper so the posted UI work runs. They then read
 * state from the view tree, from the shadow WebView and from the statistic log lines, which
 * lastStat searches. mListener records start, finish and close in mEvents, so the order of the
 * callbacks can be checked. setUp resets YSDKSystem and binds it to a fresh activity. tearDown
 * closes browser types 1, 2, 4 and 8 and idles again, so no window carries over into the next
 * test.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import standin.server.ServerQuiet;
import standin.server.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YSDKWebBrowserTest {
    private static final String URL = "https://h5.example/page";

    private Activity mActivity;
    private final List<String> mEvents = new ArrayList<>();
    private final YSDKWebBrowser.OnBrowserStateChangeListener mListener = new YSDKWebBrowser.OnBrowserStateChangeListener() {
        @Override
        public void onPageStart() {
            mEvents.add("start");
        }

        @Override
        public void onPageFinish() {
            mEvents.add("finish");
        }

        @Override
        public void onClose() {
            mEvents.add("close");
        }
    };

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // tearDown before setup drops YSDKSystem state left by an earlier test in the same run.
        YSDKSystem.getInstance().tearDown();
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        YSDKSystem.getInstance().onResume(mActivity);
    }

    @After
    public void tearDown() {
        ServerQuiet.await();
        for (int type : new int[]{1, 2, 4, 8}) {
            YSDKWebBrowserManager.closeForOut(type);
        }
        // Idling lets any work the closes posted finish before the next test starts.
        idle();
    }

    private static void idle() {
        // Runs every message queued on the main looper. Window changes are checked only after an
        // idle, because parents and visibility are read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebBrowserView view(YSDKWebBrowser browser) {
        return (WebBrowserView) browser.getView();
    }

    /** The system view inside the browser engine stand-in, whose client the page events come from. */
    private static android.webkit.WebView engine(YSDKWebBrowser browser) {
        return (android.webkit.WebView) ((ViewGroup) view(browser).getWebView()).getChildAt(0);
    }

    /**
     * width and height are percentages of the screen. With width 80, the container gets the screen
     * window width × 80 / 100, cut to an int.
     */
    private YSDKWebBrowser open(int type, float width, float height, HashMap<String, String> extra) {
        YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(type, mActivity, width, height);
        browser.regOnBrowserStateChangeListener(mListener);
        browser.loadURL(URL, null, extra);
        idle();
        return browser;
    }

    private static String lastStat(String event) {
        // The last matching message wins, because events repeat within a test and only the newest
        // one counts. The result is null when nothing matched.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(event)) {
                last = item.msg;
            }
        }
        return last;
    }

    private static int containerWidth(YSDKWebBrowser browser) {
        return view(browser).findViewById(Res.id("com_tencent_ysdk_icon_h5_container")).getLayoutParams().width;
    }

    @Test
    public void openPageShowsAWindowLoadsAndReportsTheEvents() {
        YSDKWebBrowser browser = open(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE, 80, 60, null);

        assertNotNull(browser.getView().getParent());
        // On a 1080-pixel window, 80 percent gives 864.
        assertEquals((int) (ViewUtils.getScreenWindowWidth(mActivity) * 80 / 100f), containerWidth(browser));
        android.webkit.WebView engine = engine(browser);
        assertEquals(URL, shadowOf(engine).getLastLoadedUrl());
        // The shadow WebView does not drive its client, so the test calls onPageStarted and
        // onPageFinished by hand. This produces the listener events and the load statistics.
        shadowOf(engine).getWebViewClient().onPageStarted(engine, URL, null);
        shadowOf(engine).getWebViewClient().onPageFinished(engine, URL);
        assertEquals(List.of("start", "finish"), mEvents);
        assertTrue(lastStat("YSDK_WebView_Load_Start").contains(URL));
        assertNotNull(lastStat("YSDK_WebView_Load_Time"));
        YSDKWebBrowserManager.closeForOut(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);
        idle();
        // The duration statistic, carrying the URL, is checked after the close.
        assertTrue(lastStat("YSDK_WebView_Duration").contains(URL));
    }

    @Test
    public void eachCloseGestureClosesWithItsType() {
        int type = YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE;
        YSDKWebBrowser browser = open(type, 80, 60, null);
        // Close types by gesture: 1 is the close button, 2 a click on the window itself outside
        // the page container, 3 the back key, and 4 a close from outside through closeForOut.
        view(browser).findViewById(Res.id("com_tencent_ysdk_icon_h5_xx")).performClick();
        idle();
        assertTrue(lastStat("YSDK_WebView_Close").contains("closeType=1"));
        // A close detaches the view and empties the manager's slot for the type, so the next open
        // builds a new browser.
        assertNull(browser.getView().getParent());
        assertNull(YSDKWebBrowserManager.getInstance(type));
        assertEquals(List.of("close"), mEvents);

        browser = open(type, 80, 60, null);
        browser.getView().performClick();
        idle();
        assertTrue(lastStat("YSDK_WebView_Close").contains("closeType=2"));

        browser = open(type, 80, 60, null);
        browser.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(lastStat("YSDK_WebView_Close").contains("closeType=3"));

        browser = open(type, 80, 60, null);
        assertTrue(YSDKWebBrowserManager.closeForOut(type));
        idle();
        assertTrue(lastStat("YSDK_WebView_Close").contains("closeType=4"));
        // There is one close event per gesture, four in all.
        assertEquals(4, mEvents.size());
    }

    @Test
    public void tapOutsideKeepsThePageWhenOuterCloseIsOff() {
        HashMap<String, String> extra = new HashMap<>();
        // webview_outer_close set to "false" turns off closing on a tap outside, so the view stays
        // attached and no callback fires.
        extra.put("webview_outer_close", "false");
        YSDKWebBrowser browser = open(YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE, 80, 60, extra);
        browser.getView().performClick();
        idle();
        assertNotNull(browser.getView().getParent());
        assertTrue(mEvents.isEmpty());
    }

    /** The menu item's page, as FloatMenuView opens it after a login has shown the icon. */
    @Test
    public void floatMenuTakesTheFullHeightAtItsWidthAndItsCloseReturnsToTheIcon() throws Exception {
        // The icon path needs onCreate and the server running, because the login notification
        // below sets up the floating icon.
        YSDKSystem.getInstance().onCreate(mActivity);
        StandInServer.start(StandInServer.DEFAULT_PORT);
        UserLoginRet login = new UserLoginRet();
        login.ret = 0;
        login.flag = 0;
        login.platform = 1;
        login.open_id = "open_web_1";
        // The icon view appears asynchronously. The loop reads the private mIconView field through
        // reflection, idling the main looper every 50 ms for up to 10 seconds until the field is
        // set.
        new IconModule().OnLoginNotify(login);
        Field iconField = IconManager.class.getDeclaredField("mIconView");
        iconField.setAccessible(true);
        for (long end = System.currentTimeMillis() + 10000; iconField.get(IconManager.getInstance()) == null
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
        }
        View icon = ((IconViewInterface) iconField.get(IconManager.getInstance())).getIconView();
        // The icon is hidden first, so the assertions after the close show that closing this page
        // brings it back.
        IconManager.getInstance().hideIconWindow();

        YSDKWebBrowser browser = IconManager.getInstance().loadUrlInH5(URL);
        idle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) browser.getView().getLayoutParams();
        // The menu page's window takes the container's width and the full height. Its close button
        // is GONE, so the back key closes it here.
        assertEquals(containerWidth(browser), params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(View.GONE, view(browser).findViewById(Res.id("com_tencent_ysdk_icon_h5_xx")).getVisibility());

        browser.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Closing this page logs scene=float_menu, and the icon is visible and attached again.
        assertTrue(lastStat("YSDK_WebView_Close").contains("scene=float_menu"));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getParent());
    }

    @Test
    public void preloadLoadsTheSwPageInAHiddenBrowser() {
        // As the engine's init-finished callback comes: a main-thread message, after which the queue goes idle.
        new Handler(Looper.getMainLooper()).post(YSDKWebBrowserManager::initPreLoadSW);
        idle();
        YSDKWebBrowser preload = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE);
        // The preload browser has no parent: it loads its page without being shown.
        assertNull(preload.getView().getParent());
        assertEquals("https://qzs.qq.com/open/yyb/halo-sw-page/preload.html", shadowOf(engine(preload)).getLastLoadedUrl());
    }

    @Test
    public void failedLoadShowsTheErrorPageWithTheUrl() {
        YSDKWebBrowser browser = open(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE, 80, 60, null);
        android.webkit.WebView engine = engine(browser);
        shadowOf(engine).getWebViewClient().onPageStarted(engine, URL, null);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, matching the description passed with it.
        shadowOf(engine).getWebViewClient().onReceivedError(engine, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        shadowOf(engine).getWebViewClient().onPageFinished(engine, URL);

        TextView errorPage = view(browser).findViewById(Res.id("com_tencent_ysdk_icon_errorpage"));
        // After the error, the error page is shown with the URL in its text and the web view is
        // INVISIBLE. showErrorPage(false) then sets the error page to GONE.
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertTrue(errorPage.getText().toString().contains(URL));
        assertEquals(View.INVISIBLE, view(browser).getWebView().getVisibility());
        browser.showErrorPage(false);
        assertEquals(View.GONE, errorPage.getVisibility());
    }

    @Test
    public void routerSizesTheBrowserFromTheUrlTheExtrasOrTheDefaults() {
        int type = YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE;
        int screenWidth = ViewUtils.getScreenWidth(RuntimeEnvironment.getApplication());
        HashMap<String, String> extra = new HashMap<>();
        extra.put("webview_portrait_width", "60");
        extra.put("webview_portrait_height", "50");

        // Width priority: portrait_width in the URL (50) beats webview_portrait_width in the
        // extras (60), which beats the portrait default of 90. In landscape the default is 70. On
        // a 1080-pixel-wide screen the three portrait cases give 540, 648 and 972.
        IntentRouter.commonJump(mActivity, URL + "?portrait_width=50&portrait_height=40", null, type, extra, mListener);
        idle();
        assertEquals((int) (screenWidth * 50 / 100f), containerWidth(YSDKWebBrowserManager.getInstance(type)));
        android.webkit.WebView engine = engine(YSDKWebBrowserManager.getInstance(type));
        // Only this first page gets start and finish, which is why mEvents ends with one of each.
        shadowOf(engine).getWebViewClient().onPageStarted(engine, URL, null);
        shadowOf(engine).getWebViewClient().onPageFinished(engine, URL);

        IntentRouter.commonJump(mActivity, URL, null, type, extra, mListener);
        idle();
        assertEquals((int) (screenWidth * 60 / 100f), containerWidth(YSDKWebBrowserManager.getInstance(type)));

        IntentRouter.commonJump(mActivity, URL, null, type, null, mListener);
        idle();
        assertEquals((int) (screenWidth * 90 / 100f), containerWidth(YSDKWebBrowserManager.getInstance(type)));

        // The browser is closed before the rotation so the landscape jump builds a new one at the
        // new width. This is the single close event in mEvents.
        YSDKWebBrowserManager.closeForOut(type);
        idle();
        // "+land" switches the device configuration to landscape, so getScreenWidth returns the
        // landscape width.
        RuntimeEnvironment.setQualifiers("+land");
        IntentRouter.commonJump(mActivity, URL, null, type, null, mListener);
        idle();
        int landWidth = ViewUtils.getScreenWidth(RuntimeEnvironment.getApplication());
        assertEquals((int) (landWidth * 70 / 100f), containerWidth(YSDKWebBrowserManager.getInstance(type)));
        assertEquals(List.of("start", "finish", "close"), mEvents);
    }

    @Test
    public void routerSendsTmastLinksToTheStoreOrItsWebPage() {
        // With no app installed to take tmast links, the router shows a toast and starts an
        // activity for the web detail page instead.
        IntentRouter.commonJump(mActivity, "tmast://appdetails?pname=com.example.game", YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);

        assertEquals("请下载应用宝后重试", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("http://app.qq.com/#id=detail&appid=1101070898", started.getDataString());
    }
}
