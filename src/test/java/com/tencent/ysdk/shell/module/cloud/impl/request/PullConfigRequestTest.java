/*
 * Sends a PullConfigRequest through YSDKServer to the StandInServer and checks how the reply is
 * parsed into a PullConfigResponse. The application context and Config are set up before the
 * request parameters are filled. The callback runs off the test thread, so an AtomicReference and
 * a one-count latch carry the response back. The test waits up to 20 seconds for the latch before
 * it reads any field.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.YSDKServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The legacy config request to /conf/get_ysdk_update_conf and its parsed reply. */
@RunWith(RobolectricTestRunner.class)
public class PullConfigRequestTest {

    @Test
    public void replyIsParsedIntoTimePatchAndConfig() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        // The app id read into para below comes from YSDKSystem, so the context is set before
        // Config.init and before the parameters are built.
        Config.init();
        StandInServer.start(StandInServer.DEFAULT_PORT);
        PullConfigRequestPara para = new PullConfigRequestPara();
        para.appid = YSDKSystem.getInstance().getQQAppId();
        para.scene = 2;
        para.soMd5 = "abc";
        para.sdkVersion = "1.8.1";
        para.openid = "open_legacy";
        para.platform = 1;
        final AtomicReference<PullConfigResponse> reply = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);

        YSDKServer.getInstance().doRequest(new PullConfigRequest(para, response -> {
            reply.set(response);
            done.countDown();
        }));

        // A false result means the callback never ran within 20 s; reading reply before this point
        // would race the callback.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        PullConfigResponse response = reply.get();
        assertEquals(0, response.ret);
        // mLastTime must be one or more digits; an empty string fails this regex.
        assertTrue(response.mLastTime.matches("\\d+"));
        assertEquals("no patch for so abc", response.mPatchInfo);
        // mConfigInfo is itself a JSON string; scene comes back as the string "2" for the int 2
        // sent in para, and openid matches the value sent.
        JSONObject conf = new JSONObject(response.mConfigInfo);
        assertEquals("2", conf.getString("scene"));
        assertEquals("open_legacy", conf.getString("openid"));
        // The dex info must be empty.
        assertFalse(response.mDexInfo.length() > 0);
    }
}
