package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * One anti-addiction instruction as the server sends it inside an "instructions" array.
 * A null object leaves the defaults (type and modal 0, texts empty).
 */
public class SingleInstructionModel {
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_CONTENT = "content";
    private static final String PARAM_URL = "url";
    private static final String PARAM_MODAL = "modal";
    private static final String PARAM_RULE_FAMILY = "ruleFamily";
    private static final String PARAM_RULE_NAME = "ruleName";

    /** 1 or 2: a dialog with title and content; 3: a web page at url. */
    public int type;
    public String title = "";
    public String content = "";
    public String url = "";
    /** 1: the user must leave the game once the instruction is closed. */
    public int modal;
    public String ruleFamily = "";
    public String ruleName = "";

    public SingleInstructionModel(JSONObject object) {
        if (object != null) {
            type = object.optInt(PARAM_TYPE);
            title = object.optString(PARAM_TITLE);
            content = object.optString(PARAM_CONTENT);
            url = object.optString(PARAM_URL);
            modal = object.optInt(PARAM_MODAL);
            ruleFamily = object.optString(PARAM_RULE_FAMILY);
            ruleName = object.optString(PARAM_RULE_NAME);
        }
    }

    @Override
    public String toString() {
        return "SingleInstructionModel{type=" + type + ", modal=" + modal + ", ruleFamily=" + ruleFamily
                + ", ruleName=" + ruleName + ", title=" + title + ", url=" + url + "}";
    }
}
