/*
 * Keeps the raw reply JSON and, when ret is 0, the data.sdk_conf object for
 * ConfigSettingsManager's handler.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class PullNewConfigResponse extends HttpResponse {

    private static final String PARAM_DATA = "data";         // 返回体中的实际数据节点
    private static final String PARAM_SDK_CONF = "sdk_conf"; // 自定义配置

    private SafeJSONObject mResponseJson;
    /**
     * Stays null unless data exists and its sdk_conf value is a JSON object, so callers must check
     * for null.
     */
    private JSONObject mSdkConfJson;


    private void parsePullConfigResponseJson(SafeJSONObject jsonObject) {
        // 获取sdk_conf节点数据
        if (jsonObject != null && jsonObject.has(PARAM_DATA)) {
            JSONObject dataJson = jsonObject.optJSONObject(PARAM_DATA);
            if (dataJson != null && dataJson.has(PARAM_SDK_CONF)) {
                mSdkConfJson = dataJson.optJSONObject(PARAM_SDK_CONF);
            }
        }
    }

    public SafeJSONObject getResponseJson() {
        return mResponseJson;
    }

    public JSONObject getSdkConfJson() {
        return mSdkConfJson;
    }

    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        // Stored before the result code is checked, so the raw JSON is available for reporting
        // even when ret is non-zero.
        this.mResponseJson = jsonObject;
        // ret comes from parseBaseJson, which is why this call comes before the check.
        super.parseBaseJson(jsonObject);
        if (ret == 0) {
            parsePullConfigResponseJson(jsonObject);
        } else {
            Logger.w("YSDK_RSP", "PullNewConfigResponse failed: " + jsonObject.toString());
        }
    }

}
