/*
 * Builds the request for the ad config at /ad/getadinfo and turns both outcomes into a
 * GetADinfoResponse for the one handler passed in. The URL carries the QQ app ID as openappid,
 * followed by the common parameters from the base class.
 */
package com.tencent.ysdk.shell.module.ad.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetADInfoRequest extends HttpRequest {
    private static final String PATH = "/ad/getadinfo";


    private static final String PARAM_OPEN_APPID = "openappid";
    private HttpResponseHandler<GetADinfoResponse> mResponseHandler;


    public GetADInfoRequest(
            HttpResponseHandler<GetADinfoResponse> responseHandler) {
        super(PATH);
        mResponseHandler = responseHandler;
        reportIMEI = true;
    }

    @Override
    protected String getUrl() {
        StringBuilder query = new StringBuilder();
        String qqAppid = YSDKSystem.getInstance().getQQAppId();
        query.append(PARAM_OPEN_APPID).append("=").append(qqAppid);
        // When the common parameters throw, getUrl prints and logs the exception and returns an
        // empty string instead of a URL.
        try {
            query.append(getBaseParams(ePlatform.None, "Null"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return getBaseUrl() + "?" + query.toString();
    }

    @Override
    protected void onRequestFailure(int resultCode, String errMsg) {
        // Failures arrive through the same onResponse as successes, so the handler tells them
        // apart by the response's fields, as ADManager does with ret.
        GetADinfoResponse res = new GetADinfoResponse();
        res.parseFailureResponse(resultCode, errMsg);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(res);
        }
    }

    @Override
    protected void onRequestSuccess(int resultCode, SafeJSONObject jsonObj) {
        GetADinfoResponse res = new GetADinfoResponse();
        res.parseSuccessResponse(resultCode, jsonObj);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(res);
        }
    }


}
