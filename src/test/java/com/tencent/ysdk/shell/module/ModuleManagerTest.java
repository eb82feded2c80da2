/*
 * Checks how ModuleManager creates its modules and runs its dev-mode self-check, reading the
 * results from Robolectric's ShadowLog. Each test resets YSDKSystem and clears ModuleManager's
 * private static instance field by reflection, so getInstance builds a new manager against the
 * state just set up. The first test leaves the app ids empty and expects the user QQ, user WX and
 * pay modules to be refused, each with a log line. The second sets a debug domain and breaks
 * GameActivity's launch mode, then expects the self-check to report it.
 */
package com.tencent.ysdk.shell.module;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    /**
     * Returns true when any logged message contains the text, skipping messages that are null.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void refusesTheQQWXAndPayModulesWhoseIdIsEmpty() throws Exception {
        // A fresh YSDKSystem whose onCreate has not read ysdkconf.ini: every app id is empty.
        YSDKSystem.getInstance().tearDown();
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        // Setting the static instance to null makes getInstance build a new manager, whose modules
        // see the empty ids.
        Field field = ModuleManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        ModuleManager manager = ModuleManager.getInstance();

        assertNull(manager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_QQ));
        assertNull(manager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_WX));
        assertNull(manager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_PAY));
        assertTrue(logged("QQ_APP_ID is empty"));
        assertTrue(logged("WX_APP_ID is empty"));
        assertTrue(logged("OFFER_ID is empty"));
    }

    @Test
    public void devModeSelfCheckReportsAMisconfiguredManifestEntry() throws Exception {
        YSDKSystem.getInstance().tearDown();
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        // A domain stored under key_debug_http_domain before onCreate is what this test uses to
        // reach dev mode, which isDev confirms below.
        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdktest.qq.com");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (ActivityInfo info : shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).activities) {
            if (info.name.equals("standin.engine.GameActivity")) {
                // LAUNCH_MULTIPLE is 0, the "now is:0" that the expected error line reports.
                info.launchMode = ActivityInfo.LAUNCH_MULTIPLE;
            }
        }
        YSDKSystem.getInstance().onCreate(Robolectric.buildActivity(Activity.class).get());
        // The manager is rebuilt after onCreate, so it reads the configuration onCreate loaded.
        Field field = ModuleManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_PAY);

        ModuleManager.getInstance().checkModuleConfig();

        assertTrue(YSDKSystem.getInstance().isDev());
        assertTrue(logged("self-check started"));
        // The self-check expects singleTop for GameActivity and reports the launchMode number it
        // found.
        assertTrue(logged("YSDK Error: AndroidMainfest: the launchMode of standin.engine.GameActivity should be singleTop, now is:0"));
        assertTrue(logged("self-check finished"));
    }
}
