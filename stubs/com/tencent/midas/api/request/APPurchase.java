/*
 * Stand-in for the billing library's purchase receipt (not the real library).
 */
package com.tencent.midas.api.request;

public class APPurchase {
    public String mSku = "";
    public String mOriginalJson = "";
    public String mSignature = "";
}
