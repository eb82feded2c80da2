package com.tencent.ysdk.module.pay;

/** The arguments of a goods purchase, gathered in one object. */
public class PayBuyGoodsPara {
    public String zoneId = "";
    public PayItem payItem;
    public boolean isCanChange;
    public byte[] resData;
    public String extraInfo = "";

    public PayBuyGoodsPara() {
    }
}
