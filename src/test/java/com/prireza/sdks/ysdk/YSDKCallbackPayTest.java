/*
 * Checks how YSDKCallback.OnPayNotify turns a PayRet into the single work callback sent through
 * XAMain's bridge. With ret 0, payState picks success, cancel, error or unknown; otherwise flag
 * picks the message.
 */
package com.prireza.sdks.ysdk;

import static org.junit.Assert.assertEquals;

import com.prireza.main.XAMain;
import com.tencent.ysdk.module.pay.PayRet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class YSDKCallbackPayTest {
    private final List<String> mSent = new ArrayList<>();

    @Before
    public void setUp() {
        // Swaps the private static sBridge by reflection so each sent message lands in mSent; the
        // After step sets it back to null.
        ReflectionHelpers.setStaticField(XAMain.class, "sBridge",
                (XAMain.ScriptBridge) (obj, method, message) -> mSent.add(message));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(XAMain.class, "sBridge", null);
    }

    /**
     * Returns the code and msg of the one message sent; for example ret 0 with payState 0 gives "0
     * Succ".
     */
    private String notify(int ret, int flag, int payState) throws Exception {
        PayRet payRet = new PayRet();
        payRet.ret = ret;
        payRet.flag = flag;
        payRet.payState = payState;
        mSent.clear();
        new YSDKCallback().OnPayNotify(payRet);
        assertEquals(1, mSent.size());
        JSONObject sent = new JSONObject(mSent.get(0));
        assertEquals("work", sent.getString("callbackType"));
        return sent.getString("code") + " " + sent.getString("msg");
    }

    @Test
    public void payStateDecidesWithRetZeroAndFlagOtherwise() throws Exception {
        assertEquals("0 Succ", notify(0, 0, 0));
        assertEquals("1 取消支付", notify(0, 0, 1));
        assertEquals("1 支付异常", notify(0, 0, 2));
        assertEquals("1 支付结果未知，建议查询余额", notify(0, 0, -1));
        assertEquals("1 登录态过期，请重新登录", notify(1, 3100, -1));
        assertEquals("1 取消支付", notify(1, 4001, 1));
        assertEquals("1 支付失败，参数错误", notify(1, 4002, 2));
        // With a non-zero ret, payState is ignored: flag 4000 with payState 0 still reports an
        // error with code 1.
        assertEquals("1 支付异常", notify(1, 4000, 0));
    }
}
