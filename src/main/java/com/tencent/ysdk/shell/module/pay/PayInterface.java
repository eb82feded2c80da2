package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

/**
 * What PayApi forwards to the "pay" module. Results reach the PayListener as a PayRet.
 */
public interface PayInterface {

    /**
     * Buys goods named by a token URL that the game's server got for the item.
     */
    void buyGoods(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData, String ext, PayListener listener);

    void buyGoods(PayBuyGoodsPara para, PayListener listener);

    void buyGoods(String openId, PayItem payItem, String payToken, byte[] resData, boolean isCanChange, String zoneId, String extraInfo, PayListener listener);

    String getProductId(boolean isCanChange, PayItem payItem, String zoneId, String extra);

    /**
     * Buys game currency: saveValue is the amount, resData the game's currency icon.
     */
    void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ext, PayListener listener);

    void setEnv(String env);

    void setLogEnable(boolean enable);
}
