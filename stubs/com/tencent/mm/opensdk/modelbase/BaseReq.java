/* Stand-in for the WX open library (not the real library): a request to the WX app. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
