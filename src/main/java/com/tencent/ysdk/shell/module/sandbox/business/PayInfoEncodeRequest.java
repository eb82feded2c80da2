/*
 * Sends the billing JSON as a UTF-8 POST body to /pay/encode_pay_info and passes the outcome to
 * the caller's handler. The URL's query holds the base parameters for the current login's platform
 * and openid. Success and failure are both wrapped in a PayInfoEncodeResponse, so the handler sees
 * one type on either path.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the billing request (as JSON) to the server, which answers it encoded for the sandbox
 * host in mData.
 */
public class PayInfoEncodeRequest extends HttpRequest {
    private static final String PATH = "/pay/encode_pay_info";

    private final HttpResponseHandler<PayInfoEncodeResponse> mResponseHandler;

    public PayInfoEncodeRequest(String payInfoJson, HttpResponseHandler<PayInfoEncodeResponse> responseHandler) {
        super(PATH);
        mResponseHandler = responseHandler;
        data = payInfoJson.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String getUrl() {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        // substring(1) drops the first character of the base parameter string, because the "?"
        // added here already opens the query.
        return getBaseUrl() + "?" + getBaseParams(ePlatform.getEnum(record.platform), record.open_id).substring(1);
    }

    @Override
    public void setURLConnectionCustomParam(HttpURLConnection urlConnection) {
        super.setURLConnectionCustomParam(urlConnection);
        // Set after super's settings, so this value replaces any Content-Type they set and the
        // body is declared as UTF-8 JSON.
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject jsonObject) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.parseSuccessResponse(code, jsonObject);
        mResponseHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int code, String msg) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.parseFailureResponse(code, msg);
        mResponseHandler.onResponse(response);
    }
}
