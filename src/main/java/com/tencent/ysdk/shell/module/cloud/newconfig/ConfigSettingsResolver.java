/*
 * Routes each top-level entry of an sdk_conf object to a resolver class registered for its key. At
 * present only plugin_rules is registered, mapped to PluginConfigInfoResolver.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig;

import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.dynamic.PluginConfigInfoResolver;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置文件解析及路由
 */
class ConfigSettingsResolver {

    private static final String TAG = "YSDK_NEW_CONFIG";

    private static final String PLUGIN_RULES = "plugin_rules";

    private static final HashMap<String, Class<?>> name2Resolver = new HashMap<>();

    static {
        name2Resolver.put(PLUGIN_RULES, PluginConfigInfoResolver.class);
    }

    private void resolveByName(String key, JSONArray jsonArray) {
        if (TextUtils.isEmpty(key) || jsonArray == null) {
            return;
        }
        Class<?> resolverClass = name2Resolver.get(key);
        if (resolverClass == null) {
            return;
        }
        try {
            // A new resolver is created by reflection on every call, so the class needs an
            // accessible no-argument constructor. If the instance does not implement
            // IConfigSettingsResolver, the array is silently dropped. Only the two reflection
            // errors are caught, so any exception thrown by resolve reaches the caller.
            Object instance = resolverClass.newInstance();
            if (instance instanceof IConfigSettingsResolver) {
                IConfigSettingsResolver resolver = (IConfigSettingsResolver) instance;
                resolver.resolve(jsonArray);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public void resolveConfig(JSONObject sdkConfJson) {
        if (sdkConfJson == null) {
            return;
        }
        Logger.d(TAG, "resolveConfig: " + sdkConfJson.toString());
        Iterator<String> keys = sdkConfJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optJSONArray yields null for values that are not arrays, so those keys are skipped.
            // Example: {"plugin_rules":[...],"x":{}} resolves only plugin_rules.
            JSONArray jsonArray = sdkConfJson.optJSONArray(key);
            resolveByName(key, jsonArray);
        }
    }
}
