/*
 * Parses the login-judge JSON into public fields: ret, msg, traceId, context and a list of
 * SingleInstructionModel entries. Every field except ret is read only when "ret" is present. Parse
 * errors are logged, and the object keeps whatever was filled in before the failure.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginJudgeModel {
    private static final String PARAM_RET = "ret";
    private static final String PARAM_MSG = "msg";
    private static final String PARAM_TRACEID = "traceId";
    private static final String PARAM_CONTEXT = "context";
    private static final String PARAM_INSTRUCTIONS = "instructions";    //判断指令列表

    /**
     * Stays -1 when the object is null or has no "ret" key.
     */
    public int ret = -1;
    public String msg;
    public String traceId;
    public String context;
    /**
     * Null unless the array is present and non-empty, so callers must check for null rather than
     * for an empty list.
     */
    public List<SingleInstructionModel> instructionList;

    public LoginJudgeModel(JSONObject object) {
        if (object != null) {
            try {
                // Without "ret", none of the other keys are read even if they exist.
                if (object.has(PARAM_RET)) {
                    this.ret = object.optInt(PARAM_RET);
                    if (object.has(PARAM_MSG)) {
                        this.msg = object.optString(PARAM_MSG);
                    }
                    if (object.has(PARAM_TRACEID)) {
                        this.traceId = object.optString(PARAM_TRACEID);
                    }
                    if (object.has(PARAM_CONTEXT)) {
                        this.context = object.optString(PARAM_CONTEXT);
                    }
                    if (object.has(PARAM_INSTRUCTIONS)) {
                        JSONArray instructionArray = object.optJSONArray(PARAM_INSTRUCTIONS);
                        if (instructionArray != null && instructionArray.length() > 0) {
                            instructionList = new ArrayList<>();
                            for (int i = 0; i < instructionArray.length(); i++) {
                                // getJSONObject throws when an element is not an object. The catch
                                // below then leaves the list holding only the entries parsed
                                // before that element.
                                SingleInstructionModel model = new SingleInstructionModel(instructionArray.getJSONObject(i));
                                instructionList.add(model);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.e("LoginJudgeModel parse json error");
            }
        }
    }
}
