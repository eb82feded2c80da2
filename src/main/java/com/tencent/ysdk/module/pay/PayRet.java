package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * The result of a pay call. With ret 0, payState tells the outcome: 0 paid, 1 cancelled, 2 error,
 * -1 unknown.
 */
public class PayRet extends BaseRet {
    public int payState = -1;

    public PayRet() {
    }

    @Override
    public String toString() {
        return "PayRet{" + super.toString() + ", payState=" + payState + "}";
    }
}
