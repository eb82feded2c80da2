/*
 * Parses one feature entry of the immersive icon's JSON: desc and jmp_url at the top level, and
 * has_red, id and last_ts inside the optional red_point object. Without red_point the item is not
 * red and its id and timestamp stay null.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One feature of the immersive icon: its tag (desc), its page or store link, and its red point.
 */
public class FeatureItem {
    private static final String PARAM_DESC = "desc";
    private static final String PARAM_JUMP_URL = "jmp_url";
    private static final String PARAM_RED_TAG = "red_point";
    private static final String PARAM_RED_HAS_RED = "has_red";
    private static final String PARAM_RED_ID = "id";
    private static final String PARAM_RED_TS = "last_ts";

    private String mDesc = "";
    private String mJmpUrl = "";
    private boolean mIsRed = false;
    private String mIconID;
    private String mTs;

    public FeatureItem(JSONObject json) {
        mDesc = json.optString(PARAM_DESC);
        mJmpUrl = json.optString(PARAM_JUMP_URL);
        JSONObject red = json.optJSONObject(PARAM_RED_TAG);
        if (red != null) {
            // Any positive has_red marks the item red. A missing or non-numeric value gives 0, so
            // the item is not red.
            mIsRed = red.optInt(PARAM_RED_HAS_RED) > 0;
            String id = red.optString(PARAM_RED_ID);
            String ts = red.optString(PARAM_RED_TS);
            // A missing or empty id or last_ts is kept as null, not as an empty string.
            mIconID = TextUtils.isEmpty(id) ? null : id;
            mTs = TextUtils.isEmpty(ts) ? null : ts;
        }
    }

    public String getDesc() {
        return mDesc;
    }

    public String getJmpUrl() {
        return mJmpUrl;
    }

    public String getIconID() {
        return mIconID;
    }

    public String getTs() {
        return mTs;
    }

    public boolean isRed() {
        return mIsRed;
    }

    @Override
    public String toString() {
        // Leaves out the red point's id and timestamp.
        return "FeatureItem{desc='" + mDesc + "', jmpUrl='" + mJmpUrl + "', isRed=" + mIsRed + "}";
    }
}
