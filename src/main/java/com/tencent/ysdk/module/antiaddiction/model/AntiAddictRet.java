package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

/**
 * One anti-addiction instruction for the game: type 1 or 2 a dialog (title, content), type 3 a web
 * page (url); modal 1 means the user must leave the game once it is closed.
 */
public class AntiAddictRet extends BaseRet {
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";
    public String ruleFamily = "";

    private String mTraceId = "";
    private String mTraceRuleName = "";

    public AntiAddictRet(SingleInstructionModel model, String traceId) {
        ret = 0;
        flag = 0;
        if (model != null) {
            type = model.type;
            modal = model.modal;
            title = model.title;
            content = model.content;
            url = model.url;
            ruleFamily = model.ruleFamily;
            mTraceRuleName = model.ruleName;
        }
        mTraceId = traceId;
    }

    public String getTraceId() {
        return mTraceId;
    }

    public String getTraceRuleName() {
        return mTraceRuleName;
    }

    @Override
    public String toString() {
        return "AntiAddictRet{" + super.toString() + ", type=" + type + ", modal=" + modal
                + ", ruleFamily=" + ruleFamily + ", ruleName=" + mTraceRuleName + ", traceId=" + mTraceId
                + ", title=" + title + ", url=" + url + "}";
    }
}
