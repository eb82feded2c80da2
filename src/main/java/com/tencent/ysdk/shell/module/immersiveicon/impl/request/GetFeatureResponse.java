/*
 * Turns the get_game_menu JSON reply into the list of features that can be shown. After the base
 * fields are parsed, a nonzero ret or any missing level of the data, static, menu_list path leaves
 * featureItems empty and only logs the raw JSON.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.immersiveicon.impl.FeatureItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The get_game_menu reply: data.static.menu_list, one feature per entry with a desc and a jmp_url.
 */
public class GetFeatureResponse extends HttpResponse {
    private static final String PARAM_DATA = "data";
    private static final String PARAM_DATA_STATIC = "static";
    private static final String PARAM_MENU_LIST = "menu_list";

    /**
     * Starts empty and is only appended to by parseJson, so callers see an empty list after any
     * failure.
     */
    public List<FeatureItem> featureItems = new ArrayList<FeatureItem>();

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret != 0) {
            Logger.w("YSDK IMMERSIVE ICON", json.toString());
            return;
        }
        JSONObject data = json.optJSONObject(PARAM_DATA);
        JSONObject staticJson = data == null ? null : data.optJSONObject(PARAM_DATA_STATIC);
        JSONArray list = staticJson == null ? null : staticJson.optJSONArray(PARAM_MENU_LIST);
        if (list == null) {
            Logger.w("YSDK IMMERSIVE ICON", "no menu_list " + json.toString());
            return;
        }
        // Entries that are not JSON objects are skipped, and an item is kept only when both its
        // desc and jmp_url are non-empty; for three entries where one has an empty jmp_url, two
        // items remain.
        for (int i = 0; i < list.length(); i++) {
            JSONObject itemJson = list.optJSONObject(i);
            if (itemJson == null) {
                continue;
            }
            FeatureItem item = new FeatureItem(itemJson);
            if (!TextUtils.isEmpty(item.getDesc()) && !TextUtils.isEmpty(item.getJmpUrl())) {
                featureItems.add(item);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&featureItems=" + featureItems;
    }
}
