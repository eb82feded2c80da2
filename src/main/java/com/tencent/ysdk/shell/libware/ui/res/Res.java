/*
 * Turns resource names into ids at run time, looking them up in the package of the context that
 * YSDKSystem reports as the plugin context. Each typed method only passes its resource type to one
 * shared lookup.
 */
package com.tencent.ysdk.shell.libware.ui.res;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Resource ids by name, looked up in the package of the SDK's (plugin or app) context. An unknown
 * name gives 0 and a log line.
 */
public class Res {
    private static final String TAG = "YSDK_RES";

    public static int layout(String name) {
        return getId(name, "layout");
    }

    public static int id(String name) {
        return getId(name, "id");
    }

    public static int string(String name) {
        return getId(name, "string");
    }

    public static int drawable(String name) {
        return getId(name, "drawable");
    }

    public static int color(String name) {
        return getId(name, "color");
    }

    public static int style(String name) {
        return getId(name, "style");
    }

    public static int array(String name) {
        return getId(name, "array");
    }

    private static int getId(String name, String type) {
        Context context = YSDKSystem.getInstance().getPluginContext();
        // For example, layout("com_tencent_ysdk_ad_view") asks for type "layout" under that name;
        // getIdentifier returns 0 when nothing matches.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Logger.e(TAG, "no " + type + " named " + name);
        }
        return id;
    }
}
