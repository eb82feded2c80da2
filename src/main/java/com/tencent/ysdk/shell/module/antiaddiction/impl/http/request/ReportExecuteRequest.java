/*
 * Builds the URL for one reportExecute call from its parameter object. The query holds the trace
 * id, exec time and rule name, followed by the common parameters for the platform and open id, all
 * appended to the base URL. Replies and failures only go to the log.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.ReportExecuteRequestParam;

/**
 * Tells the server that an anti-addiction instruction was shown. Nobody waits for the reply;
 * it is only logged.
 */
public class ReportExecuteRequest extends HttpRequest {
    private static final String TAG = "YSDK.ReportExecuteRequest";
    private static final String PATH = "/hope/reportExecute";

    private static final String PARAM_INSTR_TRACE_ID = "instrTraceId";
    private static final String PARAM_EXEC_TIME = "execTime";
    private static final String PARAM_RULE_NAME = "ruleName";

    private final ReportExecuteRequestParam mRequestParam;

    /**
     * The path goes to HttpRequest, whose getBaseUrl is used below. The parameter object is kept
     * as given and is read only when the URL is built.
     */
    public ReportExecuteRequest(ReportExecuteRequestParam param) {
        super(PATH);
        mRequestParam = param;
    }

    @Override
    protected String getUrl() {
        StringBuilder query = new StringBuilder();
        // The two text values are URL-encoded. execTime is an int and goes in as plain digits,
        // e.g. 1234 gives "&execTime=1234".
        query.append("?").append(PARAM_INSTR_TRACE_ID).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.instrTraceId));
        query.append("&").append(PARAM_EXEC_TIME).append("=").append(mRequestParam.execTime);
        query.append("&").append(PARAM_RULE_NAME).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.ruleName));
        // If the common parameters cannot be built, no partial URL is returned; the method logs
        // and gives back an empty string instead.
        try {
            query.append(getBaseParams(mRequestParam.platform, mRequestParam.openId));
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getBaseUrl() + query;
    }

    @Override
    protected void onRequestFailure(int ret, String msg) {
        Logger.e(TAG, "report execute failed: " + ret + " " + msg);
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonObject) {
        Logger.d(TAG, "report execute: " + jsonObject);
    }
}
