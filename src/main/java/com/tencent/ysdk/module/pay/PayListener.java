package com.tencent.ysdk.module.pay;

/** The game's listener for pay results. */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
