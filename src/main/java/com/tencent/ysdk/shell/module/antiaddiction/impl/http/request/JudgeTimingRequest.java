/*
 * Builds the GET URL for the judgeTiming anti-addiction endpoint from a JudgeTimingRequestParam,
 * and turns the framework's success or failure callback into a JudgeTimingResponse for the
 * caller's handler. The constructor passes PATH to HttpRequest and keeps the param and handler.
 * getUrl builds the endpoint query and then appends the shared base parameters. Both onRequest
 * overrides parse a fresh response and forward it to the handler.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;

public class JudgeTimingRequest extends HttpRequest {
    private static final String PATH = "/hope/judgeTiming";
    /**
     * May be null, in which case both callbacks parse a response and then drop it.
     */
    private HttpResponseHandler<JudgeTimingResponse> mResponseHandler;
    private JudgeTimingRequestParam mRequestParam;

    private static final String PARAM_CONTEXT = "context";
    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
    private static final String PARAM_FACT_TYPE = "factType";

    /**
     * The param must not be null, because getUrl reads its fields without a check.
     */
    public JudgeTimingRequest(@NonNull JudgeTimingRequestParam param, HttpResponseHandler<JudgeTimingResponse> responseHandler) {
        super(PATH);
        mRequestParam = param;
        mResponseHandler = responseHandler;
    }

    @Override
    protected String getUrl() {
        // The pairs always go in the order context, factType, duration, visitor_switch, and
        // numbers pass through String.valueOf before encoding. For example, context "abc",
        // factType 1, duration 60 and visitorSwitch 0 give
        // "?context=abc&factType=1&duration=60&visitor_switch=0".
        StringBuilder query = new StringBuilder();
        query.append("?").append(PARAM_CONTEXT).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.context));
        query.append("&").append(PARAM_FACT_TYPE).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.factType)));
        query.append("&").append(PARAM_DURATION).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.duration)));
        query.append("&").append(PARAM_VISITOR_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.visitorSwitch)));

        String urlParam = "";
        try {
            // If getBaseParams throws, the method returns an empty string instead of a URL, and
            // the query built above is discarded.
            urlParam = getBaseParams(mRequestParam.platform, mRequestParam.openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // Only the endpoint-specific pairs are logged, before the base parameters are added.
        Logger.d(query.toString());
        // The base parameters are appended straight after the last pair, and no separator is added
        // here.
        return getBaseUrl() + query.append(urlParam).toString();
    }

    @Override
    protected void onRequestFailure(int ret, String msg) {
        JudgeTimingResponse response = new JudgeTimingResponse();
        response.parseFailureResponse(ret, msg);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonObject) {
        JudgeTimingResponse response = new JudgeTimingResponse();
        response.parseSuccessResponse(ret, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
