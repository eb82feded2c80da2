/*
 * Stand-in for the billing library's entry point (not the real library): it checks the request
 * and answers on the main thread that the user did not pay. No code path of the app turns it to
 * paid; only tests set sPaid.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;

public class APMidasPayAPI {
    public static final String ENV_RELEASE = "release";
    public static final String ENV_TEST = "test";
    private static final String TAG = "MidasStandIn";

    static boolean sPaid = false;
    private static volatile String sEnv = ENV_RELEASE;
    private static volatile boolean sLogEnable = false;

    public static void setEnv(String env) {
        sEnv = TextUtils.isEmpty(env) ? ENV_RELEASE : env;
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    /**
     * No payment screen opens, and the activity argument is never used; the real library starts
     * its own payment UI from that activity.
     */
    public static void launchPay(Activity activity, final APMidasBaseRequest request,
                                 final IAPMidasPayCallBack callBack) {
        if (sLogEnable) {
            Log.d(TAG, "launchPay env=" + sEnv + " offerId=" + request.offerId + " openId="
                    + request.openId + " zoneId=" + request.zoneId + " saveValue=" + request.saveValue
                    + " pf=" + request.pf + " icon=" + (request.resData == null ? 0 : request.resData.length));
        }
        final boolean paid = sPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(request.openKey)) {
                    callBack.MidasPayNeedLogin();
                    return;
                }
                callBack.MidasPayCallBack(answer(request, paid));
            }
        });
    }

    private static APMidasResponse answer(APMidasBaseRequest request, boolean paid) {
        APMidasResponse response = new APMidasResponse();
        String missing = missingField(request);
        if (missing != null) {
            response.setResultCode(APMidasResponse.PAYRESULT_PARAMERROR);
            response.setPayState(APMidasResponse.PAYSTATE_PAYERROR);
            response.setResultMsg(missing + " is empty (env " + sEnv + ")");
            return response;
        }
        APPurchase receipt = new APPurchase();
        if (request instanceof APMidasGoodsRequest) {
            APMidasGoodsRequest goods = (APMidasGoodsRequest) request;
            receipt.mSku = TextUtils.isEmpty(goods.prodcutId) ? goods.goodsTokenUrl : goods.prodcutId;
        } else {
            receipt.mSku = request.offerId + ":" + request.saveValue;
        }
        response.setReceipt(receipt);
        if (paid) {
            response.setResultCode(APMidasResponse.PAYRESULT_SUCC);
            response.setPayState(APMidasResponse.PAYSTATE_PAYSUCC);
            response.setRealSaveNum(parseAmount(request.saveValue));
            response.setResultMsg("paid " + receipt.mSku + " for " + request.openId + " (env " + sEnv + ")");
        } else {
            response.setResultCode(APMidasResponse.PAYRESULT_CANCEL);
            response.setPayState(APMidasResponse.PAYSTATE_PAYCANCEL);
            response.setResultMsg("the user did not pay " + receipt.mSku + " (env " + sEnv + ")");
        }
        return response;
    }

    private static String missingField(APMidasBaseRequest request) {
        if (TextUtils.isEmpty(request.offerId)) {
            return "offerId";
        }
        if (TextUtils.isEmpty(request.openId)) {
            return "openId";
        }
        if (TextUtils.isEmpty(request.zoneId)) {
            return "zoneId";
        }
        if (request instanceof APMidasGameRequest && parseAmount(request.saveValue) <= 0
                && !request.isCanChange) {
            return "saveValue";
        }
        if (request instanceof APMidasGoodsRequest) {
            APMidasGoodsRequest goods = (APMidasGoodsRequest) request;
            if (TextUtils.isEmpty(goods.prodcutId) && TextUtils.isEmpty(goods.goodsTokenUrl)) {
                return "prodcutId";
            }
        }
        return null;
    }

    private static int parseAmount(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
