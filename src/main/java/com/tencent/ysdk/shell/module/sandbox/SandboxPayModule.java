/*
 * Routes a Midas pay request to a separate sandbox process. launchRemotePay stores the caller's
 * callback and fills the request's offer id; for QQ logins it also fills session and platform
 * fields from SandboxConfig and the login record. It then turns the request into JSON and sends
 * that to the server to be encoded. The response handler, sendPayInfo, wraps the encoded data with
 * ids in a map and sends it over the pipe as event 256 for game-currency requests or 4096 for
 * goods requests. Replies arrive in sendPayCallback, which rebuilds an APMidasResponse and reports
 * it through the callback stored by the latest launchRemotePay, so a launch must come first.
 */
package com.tencent.ysdk.shell.module.sandbox;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.pay.impl.PayModule;
import com.tencent.ysdk.shell.module.sandbox.business.PayInfoEncodeRequest;
import com.tencent.ysdk.shell.module.sandbox.business.PayInfoEncodeResponse;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SandboxPayModule {
    public static final String TAG = "sandbox_pay";
    private static SandboxPayModule sInstance = null;
    /**
     * Static and overwritten by each launchRemotePay, so only the most recent caller receives
     * replies.
     */
    private static PayModule.PayCallBack mPayCallback;

    private SandboxPayModule() {}

    /**
     * 将支付请求转换为JSON字符串，失败时返回空字符串
     */
    private String convertToJson(APMidasBaseRequest baseRequest) {
        // Any request that is not a game request is cast as a goods request; in both branches the
        // nested mpInfo and extendInfo objects must be non-null or the reads below throw.
        if (baseRequest instanceof APMidasGameRequest) {
            APMidasGameRequest request = (APMidasGameRequest) baseRequest;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gameLogo", request.gameLogo);
                jsonObject.put("offerId", request.offerId);
                jsonObject.put("openId", request.openId);
                jsonObject.put("openKey", request.openKey);
                jsonObject.put("sessionId", request.sessionId);
                jsonObject.put("sessionType", request.sessionType);
                jsonObject.put("zoneId", request.zoneId);
                jsonObject.put("pf", request.pf);
                jsonObject.put("pfKey", request.pfKey);
                jsonObject.put("saveValue", request.saveValue);
                jsonObject.put("isCanChange", request.isCanChange);
                jsonObject.put("resId", request.resId);
                // Only the game branch Base64-encodes resData, and with Base64.DEFAULT the text
                // contains line breaks; the goods branch passes resData to put unchanged.
                jsonObject.put("resData", Base64.encodeToString(request.resData, Base64.DEFAULT));
                jsonObject.put("acctType", request.acctType);
                jsonObject.put("reserv", request.reserv);
                jsonObject.put("remark", request.remark);
                jsonObject.put("mallType", request.mallType);
                jsonObject.put("h5Url", request.h5Url);
                JSONObject mpInfoObject = new JSONObject();
                mpInfoObject.put("payChannel", request.mpInfo.payChannel);
                mpInfoObject.put("discountType", request.mpInfo.discountType);
                mpInfoObject.put("discountUrl", request.mpInfo.discountUrl);
                mpInfoObject.put("drmInfo", request.mpInfo.drmInfo);
                mpInfoObject.put("discoutId", request.mpInfo.discoutId);
                mpInfoObject.put("extras", request.mpInfo.extras);
                jsonObject.put("mpInfo", mpInfoObject);
                JSONObject extendInfo = new JSONObject();
                extendInfo.put("unit", request.extendInfo.unit);
                extendInfo.put("isShowNum", request.extendInfo.isShowNum);
                extendInfo.put("isShowListOtherNum",
                        request.extendInfo.isShowListOtherNum);
                jsonObject.put("extendInfo", extendInfo);
                // Returns from inside the try; a JSONException falls through to the empty string
                // at the end of the method.
                return jsonObject.toString();
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
        } else {
            APMidasGoodsRequest request = (APMidasGoodsRequest) baseRequest;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tokenType", request.tokenType);
                jsonObject.put("goodsTokenUrl", request.goodsTokenUrl);
                jsonObject.put("prodcutId", request.prodcutId);
                jsonObject.put("developerPayload", request.developerPayload);
                jsonObject.put("mIsReceiptMode", request.mIsReceiptMode);
                jsonObject.put("gameLogo", request.gameLogo);
                jsonObject.put("offerId", request.offerId);
                jsonObject.put("openId", request.openId);
                jsonObject.put("openKey", request.openKey);
                jsonObject.put("sessionId", request.sessionId);
                jsonObject.put("sessionType", request.sessionType);
                jsonObject.put("zoneId", request.zoneId);
                jsonObject.put("pf", request.pf);
                jsonObject.put("pfKey", request.pfKey);
                jsonObject.put("saveValue", request.saveValue);
                jsonObject.put("isCanChange", request.isCanChange);
                jsonObject.put("resId", request.resId);
                jsonObject.put("resData", request.resData);
                jsonObject.put("acctType", request.acctType);
                jsonObject.put("reserv", request.reserv);
                jsonObject.put("remark", request.remark);
                jsonObject.put("mallType", request.mallType);
                jsonObject.put("h5Url", request.h5Url);
                JSONObject mpInfoObject = new JSONObject();
                mpInfoObject.put("payChannel", request.mpInfo.payChannel);
                mpInfoObject.put("discountType", request.mpInfo.discountType);
                mpInfoObject.put("discountUrl", request.mpInfo.discountUrl);
                mpInfoObject.put("drmInfo", request.mpInfo.drmInfo);
                mpInfoObject.put("discoutId", request.mpInfo.discoutId);
                mpInfoObject.put("extras", request.mpInfo.extras);
                jsonObject.put("mpInfo", mpInfoObject);
                JSONObject extendInfo = new JSONObject();
                extendInfo.put("unit", request.extendInfo.unit);
                extendInfo.put("isShowNum", request.extendInfo.isShowNum);
                extendInfo.put("isShowListOtherNum",
                        request.extendInfo.isShowListOtherNum);
                jsonObject.put("extendInfo", extendInfo);
                return jsonObject.toString();
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
        }
        return "";
    }

    public static SandboxPayModule getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (sInstance == null) {
            sInstance = new SandboxPayModule();
        }
        return sInstance;
    }

    /**
     * Runs in the encode response handler. Nothing is sent when isRequestSuccess() returns false or
     * when mData is empty.
     */
    private void sendPayInfo(APMidasBaseRequest request, boolean needLoginInfo,
                             PayInfoEncodeResponse response) {
        Logger.d(TAG, "PayInfoEncodeResponse == " + response.toString());
        if (!response.isRequestSuccess()) {
            Logger.e(TAG, "sandbox pay decode request failed,please check your param");
            return;
        }
        if (TextUtils.isEmpty(response.mData)) {
            Logger.e(TAG, "payinfo encode response is null,dose encode request failed ?");
            return;
        }
        Logger.d(TAG, "payinfo encode success, send to yyb");
        Map<String, String> map = new HashMap<>();
        // need_login_info is the text true or false, set to true only when launchRemotePay filled
        // in QQ session fields.
        map.put("pay_request", response.mData);
        map.put("need_login_info", String.valueOf(needLoginInfo));
        map.put("openid", request.openId);
        map.put("appid", YSDKSystem.getInstance().getQQAppId());
        map.put("offerid", request.offerId);
        // payid is the MD5 of openId, offerId and the current time in milliseconds joined as one
        // string; for example, openId a and offerId b at 1000 ms hash the text ab1000, and a null
        // openId contributes the text null.
        map.put("payid", MD5.toMD5(request.openId + request.offerId + System.currentTimeMillis()));
        // A request of neither subtype builds the map but sends no event.
        if (request instanceof APMidasGameRequest) {
            // 游戏币支付
            PipeSender.getInstance().sendIPCEvent(256, map);
        } else if (request instanceof APMidasGoodsRequest) {
            // 道具支付
            PipeSender.getInstance().sendIPCEvent(4096, map);
        }
    }


    public void launchRemotePay(APMidasBaseRequest request,
                                PayModule.PayCallBack payCallBack) {
        // The callback is replaced before the offerId check, so even a launch that returns early
        // sends later replies to this callback.
        mPayCallback = payCallBack;
        boolean needLoginInfo = false;
        // offerId 为空时直接返回
        String offerId = SandboxConfig.getOfferId();
        if (TextUtils.isEmpty(offerId)) {
            Logger.e(TAG, "guest pay failed, offerId == null");
            return;
        }

        // 当前账号类型是否为游客
        if (UserApi.getInstance().getLoginPlatform() == ePlatform.Guest) {
            request.offerId = offerId;
        } else if (UserApi.getInstance().getLoginPlatform() == ePlatform.QQ) {
            request.pfKey = FreeLoginUserApiImpl.getInstance()
                    .getLoginRecord().pf_key;
            request.pf = FreeLoginUserApiImpl.getInstance().getLoginRecord().pf;
            request.offerId = offerId;
            request.sessionType = SandboxConfig.getSessionType();
            request.sessionId = SandboxConfig.getSessionId();
            needLoginInfo = true;
        }

        // If conversion fails, the empty string is still sent to the server to be encoded.
        String json = convertToJson(request);
        // The anonymous handler can only capture effectively final locals, and needLoginInfo may
        // be reassigned above, so its final value is copied here.
        boolean finalNeedLoginInfo = needLoginInfo;
        YSDKServer.getInstance().doRequest(
                new PayInfoEncodeRequest(json,
                        new HttpResponseHandler<PayInfoEncodeResponse>() {
                            @Override
                            public void onResponse(PayInfoEncodeResponse response) {
                                // The request captured here is the same object changed above, so
                                // the ids placed in the map are the overridden ones.
                                sendPayInfo(request, finalNeedLoginInfo, response);
                            }
                        }));
    }

    /**
     * 接收到沙箱环境的支付回调，将获取到的数据转发
     */
    public void sendPayCallback(Map answer) {
        // answer is a raw Map; callback_cmd and APMidasResponse must hold String values or the
        // casts throw.
        String cmd = (String) answer.get("callback_cmd");
        if (TextUtils.isEmpty(cmd)) {
            Logger.e(TAG, "cmd is null ,please check your params");
            return;
        }

        // Commands other than these two are ignored. Both branches call mPayCallback, which is
        // null until a launch has happened.
        if ("MidasPayNeedLogin".equals(cmd)) {
            mPayCallback.MidasPayNeedLogin();
        } else if ("MidasPayCallBack".equals(cmd)) {
            try {
                String msg = (String) answer.get("APMidasResponse");
                // 反序列化获取APMidasResponse实例，并使用PayCallBack#MidasPayCallBack方法回调给接入方
                APMidasResponse response = new APMidasResponse();
                JSONObject data = new JSONObject(msg);
                // Missing numeric fields become 0, and missing text fields become an empty string,
                // through optInt and optString.
                response.setResultCode(data.optInt("resultCode"));
                response.setResultInerCode(data.optInt("resultInerCode"));
                response.setRealSaveNum(data.optInt("realSaveNum"));
                response.setPayChannel(data.optInt("payChannel"));
                response.setPayState(data.optInt("payState"));
                response.setProvideState(data.optInt("provideState"));
                response.setResultMsg(data.optString("resultMsg"));
                response.setExtendInfo(data.optString("extendInfo"));
                response.setPayReserve1(data.optString("payReserve1"));
                response.setPayReserve2(data.optString("payReserve2"));
                response.setPayReserve3(data.optString("payReserve3"));

                // Unlike the fields above, mAPPurchase is required: getJSONObject throws if it is
                // absent, the catch logs it, and the callback is never invoked.
                JSONObject receipt = data.getJSONObject("mAPPurchase");
                APPurchase pack = new APPurchase();
                pack.mSku = receipt.optString("mSku");
                pack.mOriginalJson = receipt.optString("mOriginalJson");
                pack.mSignature = receipt.optString("mSignature");
                response.setReceipt(pack);
                mPayCallback.MidasPayCallBack(response);
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
        }
    }
}
