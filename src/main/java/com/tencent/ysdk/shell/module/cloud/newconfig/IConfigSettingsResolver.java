package com.tencent.ysdk.shell.module.cloud.newconfig;

import org.json.JSONArray;

/**
 * Handles one array of the cloud reply's sdk_conf, chosen by its key in ConfigSettingsResolver.
 */
public interface IConfigSettingsResolver {
    void resolve(JSONArray array);
}
