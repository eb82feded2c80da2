package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * The server's signature for a WX scan-code login: on ret 0, the signature and the timestamp it
 * signs.
 */
public class WXUserScanForloginResponse extends HttpResponse {
    public String signature = "";
    public String timestamp = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        if (ret == 0) {
            signature = json.optString("signature");
            timestamp = json.optString("timestamp");
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&signature=" + signature + "&timestamp=" + timestamp;
    }
}
