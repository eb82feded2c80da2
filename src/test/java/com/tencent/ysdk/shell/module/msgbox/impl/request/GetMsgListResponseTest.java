/*
 * Checks how GetMsgListResponse turns a message-list reply into messages keyed by id along with
 * the pay fields, and what GetMsgListRequest puts in its URL and its log. The success case nests a
 * JSON array inside a string, so it is escaped twice. The failure case checks that a non-zero ret
 * leaves the map empty. The request test reads Robolectric's log to see that the token is kept out
 * of it.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GetMsgListResponseTest {

    @Test
    public void parsesMessagesByIdWithTheirCloseAction() throws Exception {
        GetMsgListResponse response = new GetMsgListResponse();
        // data is a string whose content is a JSON array of two message objects and the number 7,
        // escaped once more for the outer object; pay_data sits beside it.
        response.parseSuccessResponse(200, new SafeJSONObject("{\"ret\":0,\"data\":\"["
                + "{\\\"message_id\\\":\\\"m1\\\",\\\"show_type\\\":2,\\\"show_frequency\\\":3,\\\"end_time\\\":1900000000,"
                + "\\\"title\\\":\\\"T\\\",\\\"action_after_close\\\":{\\\"type\\\":1,\\\"text\\\":\\\"bubble\\\"}},"
                + "{\\\"message_id\\\":\\\"m2\\\",\\\"text\\\":\\\"plain\\\"},7]\","
                + "\"pay_data\":{\"pay_enable\":\"0\",\"message_id\":\"p\"}}"));

        // Only the two objects become messages, keyed by message_id, and the 7 is skipped.
        assertEquals(2, response.msgList.size());
        MsgItem first = response.msgList.get("m1");
        assertEquals(2, first.getShowType());
        assertEquals(3, first.getShowFrequency());
        assertEquals(1900000000L, first.getEndTime());
        assertEquals("bubble", first.getMsgAction().getText());
        assertEquals("plain", response.msgList.get("m2").getText());
        // m2 has no action_after_close, yet getMsgAction still returns an action, and its text is
        // empty.
        assertEquals("", response.msgList.get("m2").getMsgAction().getText());
        // pay_enable given as the string "0" reads as false.
        assertFalse(response.isPayEnable);
        assertEquals("p", response.payMsg.getMessageId());
    }

    @Test
    public void failedReplyKeepsNoMessages() throws Exception {
        GetMsgListResponse response = new GetMsgListResponse();
        // With ret 1 the data array is not stored, and isPayEnable stays true.
        response.parseSuccessResponse(200, new SafeJSONObject("{\"ret\":1,\"data\":[{\"message_id\":\"m1\"}]}"));

        assertEquals(1, response.ret);
        assertTrue(response.msgList.isEmpty());
        assertTrue(response.isPayEnable);
    }

    @Test
    public void requestSendsTheAccessTokenButLogsItMasked() {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        // Built with SCENE.login, QQ, an open id, the token, an empty string and null; only the
        // URL is read.
        String url = new GetMsgListRequest(GetMsgListRequest.SCENE.login, ePlatform.QQ, "open_1", "TOKEN42", "",
                null).getUrl();

        assertTrue(url, url.contains("access_token=TOKEN42"));
        // The URL must carry the raw token, and no log line written so far may contain it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("TOKEN42"));
        }
    }
}
