/*
 * Turns on YSDKSystem's debug flag by reflection, lets IconModule init put the debug icon on
 * screen, then clicks through DebugViewManager's config view. The steps have to run in order: the
 * activity is created and resumed before init, and the icon is clicked before mDebugConfigView is
 * read. Each domain button writes key_debug_http_domain through AppSharePreferenceMgr, and the
 * test reads that key back after every click.
 */
package com.tencent.ysdk.shell.module.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Debug mode: the debug icon shows; its config view shows the debug info and switches the stored domain. */
@RunWith(RobolectricTestRunner.class)
public class DebugViewManagerTest {

    /**
     * Returns the first direct child of group that is a Button whose text equals text exactly, or
     * null; nested groups are not searched.
     */
    private static Button button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
        }
        return null;
    }

    @Test
    public void debugIconOpensTheConfigViewThatShowsInfoAndSwitchesDomain() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().onCreate(activity);
        YSDKSystem.getInstance().onResume(activity);

        // The flag is private, so it is set on the singleton by reflection, and this happens
        // before IconModule().init() because the icon check that follows depends on it.
        Field debug = YSDKSystem.class.getDeclaredField("mIsDdebug");
        debug.setAccessible(true);
        debug.set(YSDKSystem.getInstance(), true);
        new IconModule().init();
        // Advances the main looper by three seconds of virtual time so that posted work which
        // attaches the icon can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Field field = DebugViewManager.class.getDeclaredField("mDebugIconView");
        field.setAccessible(true);
        View icon = (View) field.get(DebugViewManager.getInstance());
        // A non-null parent means the icon view was added to a view hierarchy.
        assertNotNull("debug icon shown", icon.getParent());

        icon.performClick();
        field = DebugViewManager.class.getDeclaredField("mDebugConfigView");
        field.setAccessible(true);
        DebugConfigView view = (DebugConfigView) field.get(DebugViewManager.getInstance());
        assertNotNull(view.getParent());
        // The config view's first child is the info TextView, and its text must include the appid
        // line.
        assertTrue(((TextView) view.getChildAt(0)).getText().toString()
                .contains("appid: " + YSDKSystem.getInstance().getQQAppId()));

        // Buttons are found by their label text: the first click stores the ysdktest domain, the
        // next stores the production domain, and the third leaves the key empty. Each read uses ""
        // as its default, so a removed key also reads as empty.
        button(view, "测试环境").performClick();
        assertEquals("https://ysdktest.qq.com", AppSharePreferenceMgr.get("key_debug_http_domain", ""));
        button(view, "正式环境").performClick();
        assertEquals("https://ysdk.qq.com", AppSharePreferenceMgr.get("key_debug_http_domain", ""));
        button(view, "清空配置").performClick();
        assertEquals("", AppSharePreferenceMgr.get("key_debug_http_domain", ""));
    }
}
