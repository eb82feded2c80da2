package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * Base of every server reply: the common ret, flag and msg fields.
 */
public abstract class HttpResponse {

    private static final String PARAM_RET = "ret";
    private static final String PARAM_FLAG = "flag";
    private static final String PARAM_MSG = "msg";

    public int ret = -1;
    public int flag = -1;
    public String msg = "";

    public void parseBaseJson(SafeJSONObject json) {
        ret = json.optInt(PARAM_RET, -1);
        flag = json.optInt(PARAM_FLAG, 0);
        msg = json.optString(PARAM_MSG, "");
    }

    public abstract void parseJson(SafeJSONObject json);

    public void parseSuccessResponse(int code, SafeJSONObject json) {
        parseJson(json);
    }

    /**
     * code is the HTTP status, or a negative YSDKServer error code when no reply came.
     */
    public void parseFailureResponse(int code, String errorMsg) {
        ret = code;
        flag = code;
        msg = errorMsg;
    }

    @Override
    public String toString() {
        return "ret=" + ret + "&flag=" + flag + "&msg=" + msg;
    }
}
