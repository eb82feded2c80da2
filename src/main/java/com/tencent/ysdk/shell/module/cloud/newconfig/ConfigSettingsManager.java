/*
 * A lazily created singleton that starts a pull of the newer sdk_conf configuration and routes a
 * successful reply to ConfigSettingsResolver. pullCloudSettings sends a PullNewConfigRequest
 * through YSDKServer with a private handler. That handler reports every raw reply through
 * PluginStatHelper. It resolves sdk_conf only when ret is 0.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig;

import com.tencent.ysdk.shell.framework.dynamic.PluginStatHelper;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;
import com.tencent.ysdk.shell.module.cloud.newconfig.request.PullNewConfigRequest;
import com.tencent.ysdk.shell.module.cloud.newconfig.request.PullNewConfigResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class ConfigSettingsManager {

    private static volatile ConfigSettingsManager instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from each creating one.
     */
    public static ConfigSettingsManager getInstance() {
        if (instance == null) {
            synchronized (BuglyApi.class) {
                if (instance == null) {
                    instance = new ConfigSettingsManager();
                }
            }
        }

        return instance;
    }

    private ConfigSettingsManager() {
    }

    /**
     * Only flag values 0 and 1 start a pull; any other value does nothing.
     */
    public void pullCloudSettings(int pullFlags) {
        switch (pullFlags) {
            case 0:
            case 1: {
                pullNewConfig(pullFlags);
                break;
            }
        }
    }

    private void pullNewConfig(int pullFlags) {
        // 请求并处理新增的sdk_conf自定义配置项
        PullNewConfigHandler handler = new PullNewConfigHandler();
        PullNewConfigRequest request = new PullNewConfigRequest(handler);
        // The request event is reported before the request is handed to YSDKServer.
        PluginStatHelper.reportConfigRequestEvent();
        YSDKServer.getInstance().doRequest(request);
    }


    private static class PullNewConfigHandler implements HttpResponseHandler<PullNewConfigResponse> {
        @Override
        public void onResponse(PullNewConfigResponse response) {
            HashMap<String, String> map = new HashMap<>();
            SafeJSONObject responseJson = response.getResponseJson();
            // A null response JSON is reported as an empty string, so the report is still sent.
            String responseStr = responseJson != null ? responseJson.toString() : "";
            map.put("response", responseStr);
            PluginStatHelper.reportConfigResponse(map);
            // Failed replies have already been reported above but are not resolved.
            if (response.ret != 0) {
                return;
            }
            // 解析sdk_conf相关配置
            JSONObject sdkConfJson = response.getSdkConfJson();
            if (sdkConfJson != null) {
                // A missing or non-object sdk_conf is skipped. Otherwise a new resolver handles it
                // on each response.
                ConfigSettingsResolver resolver = new ConfigSettingsResolver();
                resolver.resolveConfig(sdkConfJson);
            }
        }
    }
}
