/*
 * Parses the visitor-login JSON into public fields and builds a nested LoginJudgeModel from the
 * "judgeLoginData" value. All keys are read only when "visitorSwitch" is present. Failures are
 * logged and leave the fields assigned up to that point.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.file.Logger;

import org.json.JSONObject;

public class VisitorLoginModel {
    private static final String PARAM_VISITOR_SWITCH = "visitorSwitch";
    private static final String PARAM_VISITOR_LOGIN_STATE = "visitorLoginState";
    private static final String PARAM_VISITOR_LOGIN_URL = "visitorLoginUrl";
    private static final String PARAM_VISITOR_GUIDE_URL = "visitorLoginConfirmUrl";
    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";

    /**
     * The -1 defaults remain when the object is null or the key is absent.
     */
    public int visitorSwitch = -1;
    public int visitorLoginState = -1;
    public String visitorLoginUrl;
    public String visitorGuideUrl;
    public LoginJudgeModel loginJudgeModel;

    public VisitorLoginModel(JSONObject object) {
        if (object != null) {
            try {
                // visitorSwitch gates everything, so a reply without it leaves every field at its
                // default.
                if (object.has(PARAM_VISITOR_SWITCH)) {
                    this.visitorSwitch = object.optInt(PARAM_VISITOR_SWITCH);
                    if (object.has(PARAM_VISITOR_LOGIN_URL)) {
                        this.visitorLoginUrl = object.optString(PARAM_VISITOR_LOGIN_URL);
                    }
                    if (object.has(PARAM_VISITOR_LOGIN_STATE)) {
                        this.visitorLoginState = object.optInt(PARAM_VISITOR_LOGIN_STATE);
                    }
                    if (object.has(PARAM_VISITOR_GUIDE_URL)) {
                        this.visitorGuideUrl = object.optString(PARAM_VISITOR_GUIDE_URL);
                    }
                    if (object.has(PARAM_JUDGE_LOGIN_DATA)) {
                        // The value is read as a string and parsed a second time into its own
                        // JSONObject.
                        String loginDataStr = object.optString(PARAM_JUDGE_LOGIN_DATA);
                        // An empty or absent string leaves loginJudgeModel null rather than an
                        // empty model.
                        if (!TextUtils.isEmpty(loginDataStr)) {
                            // Malformed text throws JSONException here. The catch keeps the fields
                            // set earlier and leaves loginJudgeModel null.
                            JSONObject loginDataObj = new JSONObject(loginDataStr);
                            this.loginJudgeModel = new LoginJudgeModel(loginDataObj);
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.e("VisitorLoginModel parse json error");
            }
        }
    }
}
