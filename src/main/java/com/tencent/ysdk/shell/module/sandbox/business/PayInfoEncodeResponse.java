/*
 * Reads the answer to the pay-info encode request: the base fields, then the encoded string under
 * "data".
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * The encoded billing request for the sandbox host, in mData.
 */
public class PayInfoEncodeResponse extends HttpResponse {
    private static final String PARAM_DATA = "data";

    public String mData = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        mData = json.optString(PARAM_DATA, "");
    }

    public boolean isRequestSuccess() {
        // Only ret 0 counts as success; mData is "" when the reply has no data field.
        return ret == 0;
    }

    @Override
    public String toString() {
        return super.toString() + "&mData=" + mData;
    }
}
