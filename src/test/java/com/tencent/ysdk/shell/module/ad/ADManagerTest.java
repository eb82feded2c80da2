package com.tencent.ysdk.shell.module.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The login ad: asked at init, shown inside its time, closed by a click on it. */
@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    @Test
    public void adFromServerShowsInsideItsTimeAndClickCloses() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().onCreate(activity);
        YSDKSystem.getInstance().onResume(activity);
        StandInServer.start(StandInServer.DEFAULT_PORT);

        ADManager.getInstance().initAD();
        Dialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ADManager.getInstance().showAD();
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("ad shown once /ad/getadinfo answered", dialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(Res.id("com_tencent_ysdk_ad_image")).performClick();
        assertFalse(dialog.isShowing());
    }
}
