package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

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
        YSDKSystem.getInstance().tearDown();
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().onResume(mActivity);
    }

    @After
    public void tearDown() {
        for (int type : new int[]{1, 2, 4, 8}) {
            YSDKWebBrowserManager.closeForOut(type);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebBrowserView view(YSDKWebBrowser browser) {
        return (WebBrowserView) browser.getView();
    }

    /** The system view inside the browser engine stand-in, whose client the page events come from. */
    private static android.webkit.WebView engine(YSDKWebBrowser browser) {
        return (android.webkit.WebView) ((ViewGroup) view(browser).getWebView()).getChildAt(0);
    }

    private YSDKWebBrowser open(int type, float width, float height, HashMap<String, String> extra) {
        YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(type, mActivity, width, height);
        browser.regOnBrowserStateChangeListener(mListener);
        browser.loadURL(URL, null, extra);
        idle();
        return browser;
    }

    private static String lastCloseStat() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("YSDK_WebView_Close")) {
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
        assertEquals((int) (ViewUtils.getScreenWindowWidth(mActivity) * 80 / 100f), containerWidth(browser));
        android.webkit.WebView engine = engine(browser);
        assertEquals(URL, shadowOf(engine).getLastLoadedUrl());
        shadowOf(engine).getWebViewClient().onPageStarted(engine, URL, null);
        shadowOf(engine).getWebViewClient().onPageFinished(engine, URL);
        assertEquals(List.of("start", "finish"), mEvents);
        assertNotNull(ShadowLog.getLogs().stream().filter(i -> i.msg.startsWith("YSDK_WebView_Load_Time")).findFirst().orElse(null));
    }

    @Test
    public void eachCloseGestureClosesWithItsType() {
        int type = YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE;
        YSDKWebBrowser browser = open(type, 80, 60, null);
        view(browser).findViewById(Res.id("com_tencent_ysdk_icon_h5_xx")).performClick();
        idle();
        assertTrue(lastCloseStat().contains("closeType=1"));
        assertNull(browser.getView().getParent());
        assertNull(YSDKWebBrowserManager.getInstance(type));
        assertEquals(List.of("close"), mEvents);

        browser = open(type, 80, 60, null);
        browser.getView().performClick();
        idle();
        assertTrue(lastCloseStat().contains("closeType=2"));

        browser = open(type, 80, 60, null);
        browser.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(lastCloseStat().contains("closeType=3"));

        browser = open(type, 80, 60, null);
        assertTrue(YSDKWebBrowserManager.closeForOut(type));
        idle();
        assertTrue(lastCloseStat().contains("closeType=4"));
        assertEquals(4, mEvents.size());
    }

    @Test
    public void tapOutsideKeepsThePageWhenOuterCloseIsOff() {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("webview_outer_close", "false");
        YSDKWebBrowser browser = open(YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE, 80, 60, extra);
        browser.getView().performClick();
        idle();
        assertNotNull(browser.getView().getParent());
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void floatMenuTakesTheFullHeightAtItsWidth() {
        YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.FLOAT_MENU_WEBVIEW_TYPE, mActivity, 40, 100);
        browser.setScene(YSDKWebBrowser.BrowserScene.FLOAT_MENU);
        browser.loadURL(URL);
        idle();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) browser.getView().getLayoutParams();
        assertEquals(containerWidth(browser), params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(View.GONE, view(browser).findViewById(Res.id("com_tencent_ysdk_icon_h5_xx")).getVisibility());
    }

    @Test
    public void failedLoadShowsTheErrorPageWithTheUrl() {
        YSDKWebBrowser browser = open(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE, 80, 60, null);
        android.webkit.WebView engine = engine(browser);
        shadowOf(engine).getWebViewClient().onPageStarted(engine, URL, null);
        shadowOf(engine).getWebViewClient().onReceivedError(engine, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        shadowOf(engine).getWebViewClient().onPageFinished(engine, URL);

        TextView errorPage = view(browser).findViewById(Res.id("com_tencent_ysdk_icon_errorpage"));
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

        IntentRouter.commonJump(mActivity, URL + "?portrait_width=50&portrait_height=40", null, type, extra, mListener);
        idle();
        assertEquals((int) (screenWidth * 50 / 100f), containerWidth(YSDKWebBrowserManager.getInstance(type)));

        IntentRouter.commonJump(mActivity, URL, null, type, extra, mListener);
        idle();
        assertEquals((int) (screenWidth * 60 / 100f), containerWidth(YSDKWebBrowserManager.getInstance(type)));

        IntentRouter.commonJump(mActivity, URL, null, type, null, mListener);
        idle();
        assertEquals((int) (screenWidth * 90 / 100f), containerWidth(YSDKWebBrowserManager.getInstance(type)));

        YSDKWebBrowserManager.closeForOut(type);
        idle();
        RuntimeEnvironment.setQualifiers("+land");
        IntentRouter.commonJump(mActivity, URL, null, type, null, mListener);
        idle();
        int landWidth = ViewUtils.getScreenWidth(RuntimeEnvironment.getApplication());
        assertEquals((int) (landWidth * 70 / 100f), containerWidth(YSDKWebBrowserManager.getInstance(type)));
        assertEquals(List.of("close"), mEvents);
    }

    @Test
    public void routerSendsTmastLinksToTheStoreOrItsWebPage() {
        IntentRouter.commonJump(mActivity, "tmast://appdetails?pname=com.example.game", YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);

        assertEquals("请下载应用宝后重试", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("http://app.qq.com/#id=detail&appid=1101070898", started.getDataString());
    }
}
