package com.tencent.ysdk.shell.libware.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSONObject made from a reply; a null object gives an empty one. */
public class SafeJSONObject extends JSONObject {
    public SafeJSONObject(String json) throws JSONException {
        super(json);
    }

    public SafeJSONObject(JSONObject json) throws JSONException {
        super(json == null ? "{}" : json.toString());
    }
}
