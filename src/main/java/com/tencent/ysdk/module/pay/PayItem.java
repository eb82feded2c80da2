package com.tencent.ysdk.module.pay;

/** One item to buy: its id, name, description, unit price and count. */
public class PayItem {
    public String id = "";
    public String name = "";
    public String desc = "";
    public int price;
    public int num;

    public PayItem() {
    }
}
