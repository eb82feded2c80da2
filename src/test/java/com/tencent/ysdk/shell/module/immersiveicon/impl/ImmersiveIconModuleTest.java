/*
 * Drives ImmersiveIconModule through a real login and checks that its config switch gates it. The
 * first test creates the immersive icon and user modules through ModuleManager and logs in. It
 * then polls, registering a state listener again on each pass, until some tag is heard, checks
 * that gift starts as new, and opens it through ImmersiveIconApiImpl. The second test sets
 * YSDK_IMMERSIVE_ICON_SWITCH in Config's private map and puts the earlier value back in finally.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The immersive icon: with its switch on, a login asks get_game_menu, listeners hear the red state,
 * and performFeature opens the item's page and marks it read.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconModuleTest {

    @Test
    public void loginLoadsFeaturesAndListenersHearTheirRedState() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().onCreate(activity);
        // Fetching the user module as well lets the login below reach the immersive icon module.
        ImmersiveIconModule module = (ImmersiveIconModule) ModuleManager.getInstance()
                .getModuleByName(ModuleManager.YSDK_MODULE_NAME_IMMERSIVE_ICON);
        ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER);

        UserApi.getInstance().login(ePlatform.QQ);

        final Map<String, Boolean> heard = new ConcurrentHashMap<>();
        long end = System.currentTimeMillis() + 10000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // The listener is registered again on every pass until a tag is heard. put overwrites,
            // so heard keeps the last state per tag.
            module.regOnStateChangeListener((tag, hasNew) -> heard.put(tag, hasNew));
        }
        // gift must be reported as having new content.
        assertEquals(Boolean.TRUE, heard.get("gift"));

        ImmersiveIconApiImpl.getInstance().performFeature("gift");
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.FLOAT_MENU_WEBVIEW_TYPE).getView()
                .findViewById(Res.id("com_tencent_ysdk_icon_webView"));
        // The opened page's URL must contain the gift path, and after that the listener hears gift
        // as no longer new.
        assertTrue(page.getUrl(), page.getUrl().contains("/icon/page/gift"));
        assertEquals(Boolean.FALSE, heard.get("gift"));
    }

    @Test
    public void performWithTheSwitchOffDoesNothing() throws Exception {
        Field field = Config.class.getDeclaredField("sConfig");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> config = (Map<String, String>) field.get(null);
        // put returns the earlier value, which the finally block writes back.
        String switchOn = config.put("YSDK_IMMERSIVE_ICON_SWITCH", "false");
        try {
            ImmersiveIconModule module = new ImmersiveIconModule();
            module.init();
            module.performImmersiveIconAction("gift");
            // With the switch off, init and performImmersiveIconAction leave the icon version
            // empty.
            assertEquals("", module.getIconVersion());
        } finally {
            config.put("YSDK_IMMERSIVE_ICON_SWITCH", switchOn);
        }
    }
}
