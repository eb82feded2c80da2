/*
 * Parses the reply to the share-picture upload: the base fields first, then the two URLs from the
 * nested data object.
 */
package com.tencent.ysdk.shell.module.share.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

/**
 * The share upload's reply: where the uploaded picture can be seen (data.pic_url) and the page to
 * share (data.share_url).
 */
public class GetSharePicResponse extends HttpResponse {
    private static final String PARAM_DATA = "data";
    private static final String PARAM_PIC_URL = "pic_url";
    private static final String PARAM_SHARE_URL = "share_url";

    public String picUrl = "";
    public String shareUrl = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        JSONObject data = json.optJSONObject(PARAM_DATA);
        // The URLs are read only when ret is 0 and data is an object; otherwise both stay "".
        // optString gives "" for a missing key.
        if (ret == 0 && data != null) {
            picUrl = data.optString(PARAM_PIC_URL);
            shareUrl = data.optString(PARAM_SHARE_URL);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&picUrl=" + picUrl + "&shareUrl=" + shareUrl;
    }
}
