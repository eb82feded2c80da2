/*
 * Exercises the query parameters every HttpRequest shares and the way YSDKServer.doRequest hands
 * back results. ProbeRequest sends either to a fixed URL or to the base URL plus the base params.
 * Its success and failure callbacks both parse into a Reply and count down a latch, so a test can
 * wait for the asynchronous answer. Before each test, setUp sets the application context, loads
 * Config and starts StandInServer on its default port. The report test then polls the posts that
 * server has recorded.
 */
package com.tencent.ysdk.shell.framework.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ReportRoutes;
import standin.server.StandInServer;

/** The request base: the common query parameters and the failure paths of YSDKServer. */
@RunWith(RobolectricTestRunner.class)
public class YSDKServerTest {

    /**
     * Parses only the common part of a reply, through parseBaseJson, which is where the ret and
     * msg the assertions read come from.
     */
    private static class Reply extends HttpResponse {
        @Override
        public void parseJson(SafeJSONObject json) {
            parseBaseJson(json);
        }
    }

    /** A request to a URL of the test's choosing; its response is kept for the test. */
    private static class ProbeRequest extends HttpRequest {
        /**
         * When null, getUrl builds the address from the path given to the constructor instead.
         */
        final String mUrl;
        /**
         * Whichever callback runs counts this down once, so await returns after success and after
         * failure alike.
         */
        final CountDownLatch mDone = new CountDownLatch(1);
        Reply mReply;

        ProbeRequest(String path, String url) {
            super(path);
            mUrl = url;
        }

        @Override
        protected String getUrl() {
            // The base params begin with '&', so a placeholder x=1 comes first and the query after
            // '?' stays well formed.
            return mUrl != null ? mUrl : getBaseUrl() + "?x=1" + getBaseParams(ePlatform.QQ, "open_probe");
        }

        @Override
        protected void onRequestSuccess(int code, SafeJSONObject jsonObject) {
            mReply = new Reply();
            mReply.parseSuccessResponse(code, jsonObject);
            mDone.countDown();
        }

        @Override
        protected void onRequestFailure(int code, String msg) {
            mReply = new Reply();
            mReply.parseFailureResponse(code, msg);
            mDone.countDown();
        }
    }

    @Before
    public void setUp() {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Config.init();
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @Test
    public void baseParamsCarryTheCommonFields() {
        ProbeRequest request = new ProbeRequest("/p", null);
        // The space in the open id comes out as '+', so the value is form-encoded.
        String qq = request.getBaseParams(ePlatform.QQ, "open 1");
        assertTrue(qq.startsWith("&"));
        assertTrue(qq.contains("&version=" + YSDKSystem.getInstance().getVersion()));
        assertTrue(qq.matches(".*&timestamp=\\d+.*"));
        assertTrue(qq.contains("&appid=" + YSDKSystem.getInstance().getQQAppId()));
        assertTrue(qq.contains("&openid=open+1"));
        // imei is left out until reportIMEI is set, as the next block shows.
        assertFalse(qq.contains("&imei="));

        request.reportIMEI = true;
        String wx = request.getBaseParams(ePlatform.WX, "o");
        // The app id follows the platform: ePlatform.WX gets the WX id where ePlatform.QQ got the
        // QQ id.
        assertTrue(wx.contains("&appid=" + YSDKSystem.getInstance().getWXAppId()));
        assertTrue(wx.contains("&imei="));
        // getBaseUrl is the configured YSDK_URL with the request path appended, here "/p".
        assertEquals(Config.readConfig("YSDK_URL", "") + "/p", request.getBaseUrl());
    }

    @Test
    public void eachFinishedCallIsReportedWithItsPathAndCode() throws Exception {
        ProbeRequest refused = new ProbeRequest("/no/such/path", null);
        YSDKServer.getInstance().doRequest(refused);

        // The report is sent on its own, so this polls every 50 ms for up to 400 rounds, about 20
        // seconds, until some recorded post names the path.
        String code = null;
        for (int i = 0; i < 400 && code == null; i++) {
            Thread.sleep(50);
            for (Map<String, String> post : ReportRoutes.posts()) {
                // A post holds numbered entries: n_3 is a request path and n_4 its result code.
                // The loop walks n = 0, 1, … until an index has no _3 key.
                for (int n = 0; post.containsKey(n + "_3"); n++) {
                    // A post that does not match the path leaves any code already found unchanged.
                    code = "/no/such/path".equals(post.get(n + "_3")) ? post.get(n + "_4") : code;
                }
            }
        }
        assertEquals("404", code);
    }

    @Test
    public void refusedPathAndServerDownReachTheHandlerWithAnError() throws Exception {
        ProbeRequest refused = new ProbeRequest("/no/such/path", null);
        // Nothing answers on port 1 here, so this request fails at the network level and never
        // gets an HTTP status.
        ProbeRequest down = new ProbeRequest(null, "http://localhost:1/conf/get_conf");

        YSDKServer.getInstance().doRequest(refused);
        YSDKServer.getInstance().doRequest(down);

        assertTrue(refused.mDone.await(20, TimeUnit.SECONDS));
        // An HTTP error status is passed through as ret and also appears in msg. A connection
        // failure instead gets ERROR_NETWORK and a "network error" message.
        assertEquals(404, refused.mReply.ret);
        assertTrue(refused.mReply.msg.contains("404"));
        assertTrue(down.mDone.await(20, TimeUnit.SECONDS));
        assertEquals(YSDKServer.ERROR_NETWORK, down.mReply.ret);
        assertTrue(down.mReply.msg.startsWith("network error"));
    }
}
