/*
 * Parses the ad config reply. The base class reads the common fields, and only when ret is 0 is
 * the data object read into an ADInfo. Each of pic_url, action, start_time and end_time is copied
 * only when present, so a missing key keeps ADInfo's default.
 */
package com.tencent.ysdk.shell.module.ad.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class GetADinfoResponse extends HttpResponse {

    private static final String PARAM_DATA = "data";

    private static final String PARAM_DATA_PIC_URL = "pic_url";
    private static final String PARAM_DATA_ACTION = "action";
    private static final String PARAM_DATA_START_TIME = "start_time";
    private static final String PARAM_DATA_END_TIME = "end_time";

    public ADInfo adInfo;

    private void parseGetADInfoResponseJson(SafeJSONObject jsonObj) {
        try {
            if (jsonObj.has(PARAM_DATA)) {
                // adInfo is created as soon as the data key exists, even if its value is not an
                // object, so callers can see a non-null ADInfo with no URL or action.
                adInfo = new ADInfo();

                JSONObject adInfoObj = jsonObj.optJSONObject(PARAM_DATA);
                String adInfoStr="";
                // optJSONObject gives null when data is not a JSON object; the string then stays
                // empty and the warning branch is taken.
                if(null != adInfoObj){
                    adInfoStr=adInfoObj.toString();
                }

                if (!TextUtils.isEmpty(adInfoStr)
                        && !"null".equals(adInfoStr)) {
                    // Re-parsing the string gives a SafeJSONObject with the same keys.
                    SafeJSONObject adInfoJson=new SafeJSONObject(adInfoStr);
                    if(adInfoJson.has(PARAM_DATA_PIC_URL)){
                        adInfo.setPicUrl(adInfoJson.getString(PARAM_DATA_PIC_URL));
                    }

                    if(adInfoJson.has(PARAM_DATA_ACTION)){
                        adInfo.setAction(adInfoJson.getString(PARAM_DATA_ACTION));
                    }

                    if(adInfoJson.has(PARAM_DATA_START_TIME)){
                        adInfo.setStartTime(adInfoJson.getLong(PARAM_DATA_START_TIME));
                    }

                    if(adInfoJson.has(PARAM_DATA_END_TIME)){
                        adInfo.setEndTime(adInfoJson.getLong(PARAM_DATA_END_TIME));
                    }
                }else {
                    Logger.w("YSDK_RSP", jsonObj.toString());
                }
            } else {
                Logger.w("YSDK_RSP", jsonObj.toString());
            }
        } catch (Exception e) {
            // An exception midway, such as a non-numeric start_time, leaves the fields read so far
            // set and the rest at their defaults.
            e.printStackTrace();
        }

    }

    @Override
    public void parseJson(SafeJSONObject jsonObj) {
        super.parseBaseJson(jsonObj);
        // With a nonzero ret, adInfo stays null and only the raw reply is logged.
        if (this.ret == 0) {
            parseGetADInfoResponseJson(jsonObj);
        } else {
            Logger.w("YSDK_RSP", jsonObj.toString());
        }
    }
}
