/*
 * Turns the three purchase forms into billing requests and routes each result back to the game.
 * recharge and both buyGoods paths first fill the shared order fields. launchPay then adds the
 * offer id and identity from the login record, and chooses either the sandbox host or the billing
 * library. A MidasCallBack created for each pay converts the billing response into a PayRet,
 * notifies the listener and then broadcasts the after-pay scene. A pay refused for lack of login
 * only notifies the listener, with no broadcast.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.external.LocalBroadcastManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.shell.module.pay.PayInterface;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * The "pay" module. It fills the billing request from the login record, pays through the sandbox
 * host when SandboxConfig says so and through the billing library otherwise, hands the answer to
 * the game as a PayRet and broadcasts it locally for the after-pay messages.
 */
public class PayModule extends Module implements PayInterface {
    private static final String TAG = "YSDK.PayModule";

    /**
     * These values go into PayRet.flag; each failure built in this class carries ret 1.
     */
    static final int FLAG_NEED_LOGIN = 3100;
    static final int FLAG_PAY_ERROR = 4000;
    static final int FLAG_PAY_CANCEL = 4001;
    static final int FLAG_PAY_PARAM_ERROR = 4002;

    /**
     * Token type 1 means the goods are named by a token URL; type 2 means they come from an item
     * turned into a product id.
     */
    private static final int TOKEN_TYPE_URL = 1;
    private static final int TOKEN_TYPE_ITEM = 2;
    private static final String ACCT_TYPE_COMMON = "common";

    /**
     * How the billing side (the library or the sandbox host) answers a pay.
     */
    public interface PayCallBack {
        void MidasPayNeedLogin();

        void MidasPayCallBack(APMidasResponse response);
    }

    public PayModule() {
        name = ModuleManager.YSDK_MODULE_NAME_PAY;
    }

    @Override
    public void init() {
        Logger.d(TAG, "init, offerId=" + YSDKSystem.getInstance().getOfferId());
    }

    @Override
    protected void selfCheck() {
        PayModuleSelfCheck.checkSDKConfig();
        PayModuleSelfCheck.checkPermission();
    }

    @Override
    public void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ext, PayListener listener) {
        APMidasGameRequest request = new APMidasGameRequest();
        fillOrder(request, zoneId, isCanChange, resData, ext);
        // saveValue is passed on exactly as the caller gave it.
        request.saveValue = saveValue;
        launchPay(request, null, null, listener);
    }

    @Override
    public void buyGoods(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData, String ext, PayListener listener) {
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        fillOrder(request, zoneId, isCanChange, resData, ext);
        request.tokenType = TOKEN_TYPE_URL;
        request.goodsTokenUrl = goodsTokenUrl;
        launchPay(request, null, null, listener);
    }

    @Override
    public void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        // Passing null for openId and payToken makes launchPay take both from the login record.
        buyGoods(null, para.payItem, null, para.resData, para.isCanChange, para.zoneId, para.extraInfo, listener);
    }

    @Override
    public void buyGoods(String openId, PayItem payItem, String payToken, byte[] resData, boolean isCanChange, String zoneId, String extraInfo, PayListener listener) {
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        fillOrder(request, zoneId, isCanChange, resData, extraInfo);
        request.tokenType = TOKEN_TYPE_ITEM;
        request.prodcutId = getProductId(isCanChange, payItem, zoneId, extraInfo);
        // The item count goes in as saveValue, or "" when there is no item.
        request.saveValue = payItem == null ? "" : String.valueOf(payItem.num);
        request.developerPayload = extraInfo;
        launchPay(request, openId, payToken, listener);
    }

    /**
     * "id*price*num" followed by the zone, the change switch and the extra text; "" without an item.
     */
    @Override
    public String getProductId(boolean isCanChange, PayItem payItem, String zoneId, String extra) {
        // Without an item or an item id the result is "", which buyGoods still sends as the
        // product id.
        if (payItem == null || TextUtils.isEmpty(payItem.id)) {
            Logger.e(TAG, "getProductId: no pay item");
            return "";
        }
        // Example: id gold, price 10, num 5, isCanChange true and no extra give
        // gold*10*5&zoneId=<encoded zone>&isCanChange=1; the zone and the extra are URL-encoded,
        // but the id is not.
        StringBuilder builder = new StringBuilder(payItem.id);
        builder.append('*').append(payItem.price).append('*').append(payItem.num);
        builder.append("&zoneId=").append(YSDKURLUtils.getUrlEncodeValue(zoneId));
        builder.append("&isCanChange=").append(isCanChange ? 1 : 0);
        if (!TextUtils.isEmpty(extra)) {
            builder.append("&ext=").append(YSDKURLUtils.getUrlEncodeValue(extra));
        }
        return builder.toString();
    }

    @Override
    public void setEnv(String env) {
        Logger.d(TAG, "setEnv " + env);
        APMidasPayAPI.setEnv(env);
    }

    @Override
    public void setLogEnable(boolean enable) {
        APMidasPayAPI.setLogEnable(enable);
    }

    /**
     * Every purchase form shares this step; ext becomes the billing reserv field, and the account
     * type is set to common.
     */
    private void fillOrder(APMidasBaseRequest request, String zoneId, boolean isCanChange, byte[] resData, String ext) {
        request.zoneId = zoneId;
        request.isCanChange = isCanChange;
        request.resData = resData;
        request.reserv = ext;
        request.acctType = ACCT_TYPE_COMMON;
    }

    /**
     * openId and openKey, when given, stand for the login record's; the rest comes from the record.
     */
    private void launchPay(APMidasBaseRequest request, String openId, String openKey, PayListener listener) {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        ePlatform platform = ePlatform.getEnum(record.platform);
        // A failed login record or an unknown platform stops the pay and reports need-login (ret
        // 1, flag 3100) to the listener at once.
        if (record.ret != 0 || platform == ePlatform.None) {
            Logger.e(TAG, "pay without login: " + record.msg);
            notifyPay(listener, needLoginRet());
            return;
        }
        request.offerId = YSDKSystem.getInstance().getOfferId();
        // A caller's openId replaces the record's only when it is non-empty.
        request.openId = TextUtils.isEmpty(openId) ? record.open_id : openId;
        if (!TextUtils.isEmpty(openKey)) {
            request.openKey = openKey;
        } else {
            // With no caller key, WX logins use the access token as openKey and other platforms
            // use the pay token.
            request.openKey = platform == ePlatform.WX ? record.getAccessToken() : record.getPayToken();
        }
        request.sessionId = "openid";
        request.sessionType = platform.pfStr();
        request.pf = record.pf;
        request.pfKey = record.pf_key;

        // Each pay gets its own callback holding that pay's listener, so separate pays report to
        // their own listeners.
        MidasCallBack callBack = new MidasCallBack(listener);
        // SandboxConfig is checked on every pay, so the route follows its current setting.
        if (SandboxConfig.isSandboxEnv()) {
            Logger.d(TAG, "pay through the sandbox host");
            SandboxPayModule.getInstance().launchRemotePay(request, callBack);
        } else {
            APMidasPayAPI.launchPay(YSDKSystem.getInstance().getActivity(), request, callBack);
        }
    }

    private static PayRet needLoginRet() {
        PayRet ret = new PayRet();
        ret.ret = 1;
        ret.flag = FLAG_NEED_LOGIN;
        ret.msg = "need login";
        return ret;
    }

    /**
     * resultCode says how the pay flow ended (ret and flag); payState is passed on as it came.
     */
    static PayRet toPayRet(APMidasResponse response) {
        PayRet ret = new PayRet();
        ret.payState = response.getPayState();
        ret.msg = response.getResultMsg();
        // Only PAYRESULT_SUCC gives ret 0. Cancel and parameter error get their own flags, and any
        // other code becomes the general error flag 4000. Example: a cancel yields ret 1, flag
        // 4001.
        switch (response.getResultCode()) {
            case APMidasResponse.PAYRESULT_SUCC:
                ret.ret = 0;
                ret.flag = 0;
                break;
            case APMidasResponse.PAYRESULT_CANCEL:
                ret.ret = 1;
                ret.flag = FLAG_PAY_CANCEL;
                break;
            case APMidasResponse.PAYRESULT_PARAMERROR:
                ret.ret = 1;
                ret.flag = FLAG_PAY_PARAM_ERROR;
                break;
            default:
                ret.ret = 1;
                ret.flag = FLAG_PAY_ERROR;
                break;
        }
        return ret;
    }

    private static void notifyPay(PayListener listener, PayRet ret) {
        Logger.d(TAG, "OnPayNotify " + ret);
        // A null listener is allowed; the result is then only logged.
        if (listener != null) {
            listener.OnPayNotify(ret);
        }
    }

    private static void sendAfterPayBroadcast(PayRet ret, int resultCode) {
        // A pay counts as paid only when the result is success and the pay state is
        // PAYSTATE_PAYSUCC; a success code with any other pay state sends the failed scene.
        boolean paid = ret.ret == 0 && ret.payState == APMidasResponse.PAYSTATE_PAYSUCC;
        Intent intent = new Intent(DataSourceAfterPay.PUSH_ACTION);
        intent.putExtra(DataSourceAfterPay.PAY_SCENE,
                paid ? DataSourceAfterPay.SCENE_AFTERPAY : DataSourceAfterPay.SCENE_AFTERPAY_FAILED);
        // The raw billing result code, not the PayRet flag, is sent as the error code.
        intent.putExtra(DataSourceAfterPay.PAY_ERRORCODE, String.valueOf(resultCode));
        Context context = YSDKSystem.getInstance().getApplicationContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static class MidasCallBack implements PayCallBack, IAPMidasPayCallBack {
        private final PayListener mListener;

        MidasCallBack(PayListener listener) {
            mListener = listener;
        }

        @Override
        public void MidasPayNeedLogin() {
            notifyPay(mListener, needLoginRet());
        }

        @Override
        public void MidasPayCallBack(APMidasResponse response) {
            Logger.d(TAG, "MidasPayCallBack " + response);
            PayRet ret = toPayRet(response);
            notifyPay(mListener, ret);
            // The listener hears the result before the after-pay broadcast is sent.
            sendAfterPayBroadcast(ret, response.getResultCode());
        }
    }
}
