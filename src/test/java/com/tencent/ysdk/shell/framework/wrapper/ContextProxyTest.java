/*
 * Checks that ContextProxy reads an activity's manifest entry and an asset from the app's own
 * package. The declared GameActivity has launch mode singleTop, and ysdkconf.ini opens from assets
 * and holds a YSDK_URL key.
 */
package com.tencent.ysdk.shell.framework.wrapper;

import android.content.Context;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContextProxyTest {

    @Test
    public void answersFromTheAppsPackageAndAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        ActivityInfo info = ContextProxy.getActivityInfo(context, "com.xuegao.sanguogj", "standin.engine.GameActivity");
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        // try-with-resources closes the asset stream after the whole file has been read and
        // decoded as UTF-8.
        try (InputStream in = ContextProxy.getInputStreamFromAssets(context, "ysdkconf.ini")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("YSDK_URL="));
        }
    }
}
