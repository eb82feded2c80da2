/*
 * Builds the request for the newer config endpoint from the QQ app id and the stored login record.
 * It wraps each outcome in a PullNewConfigResponse for the handler.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

public class PullNewConfigRequest extends HttpRequest {

    private static final String PATH = "/conf/get_conf";

    private static final String PARAM_OPEN_APPID = "openappid";

    private HttpResponseHandler<PullNewConfigResponse> mHandler;

    public PullNewConfigRequest(HttpResponseHandler<PullNewConfigResponse> handler) {
        super(PATH);
        this.mHandler = handler;
    }

    @Override
    protected String getUrl() {
        // Unlike the older request, the query is assembled without a leading "?". That character
        // is added once, when the base URL is joined.
        StringBuilder sb = new StringBuilder();
        // If any step throws, the error is reported and the URL carries whatever was appended
        // before it. For example, only openappid remains when reading the login record fails.
        try {
            String qqAppId = YSDKSystem.getInstance().getQQAppId();
            sb.append(PARAM_OPEN_APPID).append("=").append(qqAppId);
            UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
            sb.append(getBaseParams(ePlatform.getEnum(loginRecord.platform), loginRecord.open_id));
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }

        return getBaseUrl() + "?" + sb.toString();
    }


    @Override
    protected void onRequestFailure(int code, String failMessage) {
        PullNewConfigResponse response = new PullNewConfigResponse();
        response.parseFailureResponse(code, failMessage);

        // With a null handler, the parsed response is discarded.
        if (mHandler != null) {
            mHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject jsonObject) {
        PullNewConfigResponse response = new PullNewConfigResponse();
        response.parseSuccessResponse(code, jsonObject);

        if (mHandler != null) {
            mHandler.onResponse(response);
        }
    }
}
