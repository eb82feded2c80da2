/*
 * Drives the login ad and the picture loader against a local HTTP server under Robolectric. The
 * first test boots the system around a real activity and asks for the ad. It then polls showAD and
 * drains the main looper until a dialog appears, clicks the dialog's image, and checks that the
 * browser page and the reported click event agree on one URL. The second test plants an empty
 * cache file under the MD5 of a picture URL and loads that URL twice. It uses a helper that turns
 * the listener callback into a Boolean.
 */
package com.tencent.ysdk.shell.module.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The login ad: asked at init, shown inside its time; a click opens its action and is reported. */
@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    @Test
    public void adFromServerShowsInsideItsTimeAndClickCloses() throws Exception {
        // Sets the context first, then passes a created and resumed activity through the system
        // lifecycle, as a running game would.
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().onCreate(activity);
        YSDKSystem.getInstance().onResume(activity);
        // The server has to be up before initAD, whose ad-info request goes to it.
        StandInServer.start(StandInServer.DEFAULT_PORT);
        DelayReportManager.getInstance().report();

        ADManager.getInstance().initAD();
        Dialog dialog = null;
        // Polls for up to 10 seconds because initAD is answered asynchronously. showAD is retried
        // every 50 ms, and the main looper is idled after each call so a posted dialog is actually
        // shown before getLatestDialog is read.
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ADManager.getInstance().showAD();
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("ad shown once /ad/getadinfo answered", dialog);
        assertTrue(dialog.isShowing());

        // Clicking the image must dismiss the dialog and open the ad's action in the browser view.
        dialog.findViewById(Res.id("com_tencent_ysdk_ad_image")).performClick();
        assertFalse(dialog.isShowing());
        // The page opens in the browser manager's URL-loading webview, not in the dialog, so it is
        // looked up there by resource id.
        WebView page = (WebView) YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE)
                .getView().findViewById(Res.id("com_tencent_ysdk_icon_webView"));
        assertTrue(page.getUrl(), page.getUrl().contains("/icon/page/ad"));
        // Scans every beacon event, so if several click events exist the last one's action URL is
        // kept. If none was reported, reported stays null and the equality below fails.
        String reported = null;
        for (BeaconEvent event : BeaconReport.getInstance().getEvents()) {
            if (ADManagerStat.EVENT_AD_CLICK.equals(event.getCode())) {
                reported = event.getParams().get(ADManagerStat.PARAM_AD_ACTION_URL);
            }
        }
        assertEquals(page.getUrl(), reported);
    }

    @Test
    public void aPictureLeftEmptyByAnInterruptedDownloadIsFetchedAgain() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // With invalid image data disallowed, decoding an empty file fails instead of yielding a
        // fake bitmap, so the empty file cannot pass as a cached picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String url = "http://localhost:" + StandInServer.DEFAULT_PORT + "/icon/pic/ad_interrupted.png";
        // An empty file named by the MD5 of the URL in the cache dir, as an interrupted download
        // would leave it. createNewFile returns false if the file already exists, which fails the
        // assert.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), MD5.toMD5(url)).createNewFile());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The first load's outcome is ignored. Only the second load, after whatever the first did
        // to the empty file, must report success.
        load(url, view);
        assertEquals(Boolean.TRUE, load(url, view));
    }

    /**
     * Turns the asynchronous listener into a return value: true on onSuccess, false on onError,
     * and null if neither fires within 10 seconds. The main looper is idled each round so
     * callbacks posted there can run.
     */
    private static Boolean load(String url, ImageView view) throws Exception {
        // Starts null so the loop can tell "no answer yet" apart from a failure, and carries the
        // result across threads.
        final AtomicReference<Boolean> loaded = new AtomicReference<>();
        PicLoadManager.asyncLoadImage(url, view, new PicLoadManager.PicLoadListener() {
            public void onSuccess() {
                loaded.set(true);
            }

            public void onError() {
                loaded.set(false);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (loaded.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return loaded.get();
    }
}
