/*
 * Stand-in for the billing library's pay answer (not the real library): resultCode says how the
 * pay flow ended, payState whether the user paid.
 */
package com.tencent.midas.api;

import com.tencent.midas.api.request.APPurchase;

public class APMidasResponse {
    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_ERROR = -1;
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYRESULT_PARAMERROR = 3;

    public static final int PAYSTATE_PAYUNKOWN = -1;
    public static final int PAYSTATE_PAYSUCC = 0;
    public static final int PAYSTATE_PAYCANCEL = 1;
    public static final int PAYSTATE_PAYERROR = 2;

    private int mResultCode = PAYRESULT_ERROR;
    private int mResultInerCode;
    private int mRealSaveNum;
    private int mPayChannel;
    private int mPayState = PAYSTATE_PAYUNKOWN;
    private int mProvideState;
    private String mResultMsg = "";
    private String mExtendInfo = "";
    private String mPayReserve1 = "";
    private String mPayReserve2 = "";
    private String mPayReserve3 = "";
    private APPurchase mReceipt;

    public int getResultCode() {
        return mResultCode;
    }

    public int getPayState() {
        return mPayState;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void setResultInerCode(int resultInerCode) {
        mResultInerCode = resultInerCode;
    }

    public void setRealSaveNum(int realSaveNum) {
        mRealSaveNum = realSaveNum;
    }

    public void setPayChannel(int payChannel) {
        mPayChannel = payChannel;
    }

    public void setPayState(int payState) {
        mPayState = payState;
    }

    public void setProvideState(int provideState) {
        mProvideState = provideState;
    }

    public void setResultMsg(String resultMsg) {
        mResultMsg = resultMsg;
    }

    public void setExtendInfo(String extendInfo) {
        mExtendInfo = extendInfo;
    }

    public void setPayReserve1(String payReserve1) {
        mPayReserve1 = payReserve1;
    }

    public void setPayReserve2(String payReserve2) {
        mPayReserve2 = payReserve2;
    }

    public void setPayReserve3(String payReserve3) {
        mPayReserve3 = payReserve3;
    }

    public void setReceipt(APPurchase receipt) {
        mReceipt = receipt;
    }

    @Override
    public String toString() {
        return "APMidasResponse{resultCode=" + mResultCode + ", resultInerCode=" + mResultInerCode
                + ", payState=" + mPayState + ", provideState=" + mProvideState + ", realSaveNum="
                + mRealSaveNum + ", payChannel=" + mPayChannel + ", resultMsg=" + mResultMsg
                + ", extendInfo=" + mExtendInfo + ", reserve=" + mPayReserve1 + "/" + mPayReserve2
                + "/" + mPayReserve3 + ", sku=" + (mReceipt == null ? "" : mReceipt.mSku) + "}";
    }
}
