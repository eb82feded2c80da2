package com.tencent.ysdk.shell.libware.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YSDKURLUtils {
    /** The value URL-encoded as UTF-8; null gives "". */
    public static String getUrlEncodeValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Appends the query text to the URL, with '?' or '&' as the URL needs. */
    public static String marge(String url, String para) {
        if (YSDKTextUtils.ckIsEmpty(para)) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + para;
        }
        return url + (url.contains("?") ? "&" : "?") + para;
    }
}
