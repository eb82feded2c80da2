/*
 * Tests ShareApiImpl's upload of a share picture to the local server, and its check that tells a
 * WX share response apart from other intents. setUp sets the application context, hands YSDKSystem
 * a created activity and starts the server. upload turns the callback-based uploadSharePic into a
 * blocking call through a latch, waiting up to 10 seconds for the response.
 */
package com.tencent.ysdk.shell.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.share.request.GetSharePicResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Share: the picture upload and telling WX's share answer from other intents. */
@RunWith(RobolectricTestRunner.class)
public class ShareApiImplTest {

    @Before
    public void setUp() {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().onCreate(activity);
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @Test
    public void uploadsAPictureAsMultipart() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // A 16×16 solid-colour bitmap saved as PNG, so the file exists with a real, non-zero
        // length.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF43A047);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GetSharePicResponse reply = upload(png, ShareRet.ShareType.WXFriend, true);
        assertEquals(reply.toString(), 0, reply.ret);
        // The returned URL must embed the share type and the file's byte length: a 100-byte file
        // gives _WXFriend_100.png.
        assertTrue(reply.picUrl, reply.picUrl.contains("_WXFriend_" + png.length() + ".png"));
    }

    @Test
    public void aMissingPictureIsAnsweredAsAFailure() throws Exception {
        // Nothing is ever written to this path, so the upload has no file to read.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        GetSharePicResponse reply = upload(missing, ShareRet.ShareType.QQFriend, false);
        assertTrue(reply.toString(), reply.ret != 0);
    }

    private static GetSharePicResponse upload(File file, ShareRet.ShareType type, boolean isScreenCapture)
            throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The callback may run on another thread. countDown happening before await returns makes
        // reply[0] visible to this thread.
        final GetSharePicResponse[] reply = new GetSharePicResponse[1];
        ShareApiImpl.getInstance().uploadSharePic(file, type, isScreenCapture, response -> {
            reply[0] = response;
            done.countDown();
        });
        // Fails the test if no response arrives within 10 s, rather than returning null.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return reply[0];
    }

    @Test
    public void tellsAWxShareAnswerFromOtherIntents() {
        // Command type 2 with an errcode counts as a share response. Type 1, and an intent with no
        // extras, must both be rejected.
        Intent share = new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0);
        Intent auth = new Intent().putExtra("_wxapi_command_type", 1);
        assertTrue(ShareApiImpl.getInstance().checkWXCallBack(share));
        assertFalse(ShareApiImpl.getInstance().checkWXCallBack(auth));
        assertFalse(ShareApiImpl.getInstance().checkWXCallBack(new Intent()));
    }
}
