/*
 * Reads one judgeTiming reply, first handing the shared fields to parseBaseJson and then filling
 * its own three fields with opt reads. Each item of the instructions array that is a JSON object
 * becomes a SingleInstructionModel; other items are logged by index and skipped.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of judgeTiming: the seconds the server counts as played today, the trace id and the
 * instructions that apply now (none when the list is absent).
 */
public class JudgeTimingResponse extends HttpResponse {
    private static final String TAG = "YSDK.JudgeTimingResponse";
    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_TRACEID = "traceId";
    private static final String PARAM_INSTRUCTIONS = "instructions";

    private int mDuration;
    private String mTraceId = "";
    private final List<SingleInstructionModel> mInstructionList = new ArrayList<>();

    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        parseBaseJson(jsonObject);
        mDuration = jsonObject.optInt(PARAM_DURATION);
        mTraceId = jsonObject.optString(PARAM_TRACEID);
        // A null array leaves the instruction list empty.
        JSONArray instructions = jsonObject.optJSONArray(PARAM_INSTRUCTIONS);
        if (instructions != null) {
            for (int i = 0; i < instructions.length(); i++) {
                // optJSONObject returns null for entries that are not objects. For example,
                // [{...}, 5, {...}] yields two models and one log line for index 1.
                JSONObject item = instructions.optJSONObject(i);
                if (item != null) {
                    mInstructionList.add(new SingleInstructionModel(item));
                } else {
                    Logger.e(TAG, "instruction " + i + " is no object");
                }
            }
        }
    }

    public int getDuration() {
        return mDuration;
    }

    public String getTraceId() {
        return mTraceId;
    }

    /**
     * Returns the list itself, not a copy, so changes made by a caller show up here.
     */
    public List<SingleInstructionModel> getInstructionList() {
        return mInstructionList;
    }
}
