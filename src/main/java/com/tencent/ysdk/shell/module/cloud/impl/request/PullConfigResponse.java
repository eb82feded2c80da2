/*
 * Parses the update-configuration reply into four public string fields, all starting empty. A base
 * result of ret 0 is required before the timestamp and the data node are read. From data it takes
 * the patch and config strings. When a dex_info entry is complete, it passes that entry's url, md5
 * and main values to HadesApi.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.hades.HadesApi;

public class PullConfigResponse extends HttpResponse {

    private static final String PARAM_RESULT = "data";
    private static final String PARAM_CONFIG_INFO = "sdk_conf";
    private static final String PARAM_TIME_STAMP = "time";
    private static final String PARAM_PATCH_INFO = "patch_info";
    private static final String PARAM_DEX_INFO = "dex_info";

    public String mPatchInfo = "";// 补丁信息
    public String mConfigInfo = "";// 配置
    public String mLastTime = "";
    public String mDexInfo = "";
    private static final String UNION_MONITOR = "union_monitor";


    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        super.parseBaseJson(jsonObject);
        // ret is filled by parseBaseJson, so that call must come first. Any other ret value leaves
        // the fields at their empty defaults and only logs the raw JSON.
        if (ret == 0) {
            parsePullConfigResponseJson(jsonObject);
        } else {
            Logger.w("YSDK_RealName", jsonObject.toString());
        }
    }

    private void parsePullConfigResponseJson(SafeJSONObject jsonObject) {
        // Any exception stops parsing at the point it happened, keeping fields already set and
        // leaving the rest at their defaults.
        try {
            mLastTime = jsonObject.getString(PARAM_TIME_STAMP);
            if (jsonObject.has(PARAM_RESULT)) {
                SafeJSONObject dataObject = new SafeJSONObject(jsonObject.getJSONObject(PARAM_RESULT));
                mPatchInfo = dataObject.optString(PARAM_PATCH_INFO, "");
                mConfigInfo = dataObject.optString(PARAM_CONFIG_INFO, "");
                // Runs whenever a data node exists, before the dex_info check and whether or not
                // dex_info is present.
                HadesApi.checkEnv();
                if (dataObject.has(PARAM_DEX_INFO)) {
                    mDexInfo = dataObject.optString(PARAM_DEX_INFO, "");
                    // dex_info is read as a string and then parsed a second time as its own JSON
                    // object.
                    SafeJSONObject dexInfo = new SafeJSONObject(mDexInfo);
                    String dexMain = dexInfo.optString("main", "");
                    String dexMd5 = dexInfo.optString("md5", "");
                    String dexURL = dexInfo.optString("url", "");
                    // main, md5 and url must all be non-empty. If any one is missing,
                    // HadesApi.getInstance is not called.
                    if (TextUtils.isEmpty(dexMain) || TextUtils.isEmpty(dexMd5) || TextUtils.isEmpty(dexURL)) {
                        return;
                    }
                    HadesApi.getInstance(dexURL, dexMd5, dexMain);
                }


            } else {
                Logger.w("YSDK_RealName", jsonObject.toString());
            }

        } catch (Exception e) {
            Logger.e("YSDK_RealName", "error=" + e.getMessage());
        }
    }

}
