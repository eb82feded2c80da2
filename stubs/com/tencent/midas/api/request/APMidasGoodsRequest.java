/*
 * Stand-in for the billing library's goods request (not the real library): a base request for an
 * item, named by a product id or by a token URL from the game's server.
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType;
    public String goodsTokenUrl = "";
    public String prodcutId = "";
    public String developerPayload = "";
    public boolean mIsReceiptMode;
}
