package com.tencent.ysdk.shell.framework.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Null-tolerant static helpers around Context: package lookups, asset access and package identity.
 */
public class ContextProxy {

    private ContextProxy() {
    }

    /**
     * With a null context this returns an empty new ActivityInfo instead of throwing. With a real
     * context an unknown component throws NameNotFoundException to the caller. GET_META_DATA makes
     * the returned info carry the component's metadata bundle.
     */
    public static ActivityInfo getActivityInfo(Context context, String packageName, String className)
            throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = new ActivityInfo();
        if (context != null) {
            ComponentName componentName = new ComponentName(packageName, className);
            activityInfo = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);

        }
        return activityInfo;
    }

    /**
     * Returns null when the context is null or fileName is empty. Otherwise it returns an open
     * asset stream the caller must close, and a missing asset throws IOException.
     */
    public static InputStream getInputStreamFromAssets(Context context, String fileName) throws IOException {
        InputStream inputStream = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            //  从assets目录下获取
            inputStream = context.getResources().getAssets().open(fileName);
        }
        return inputStream;
    }

    /**
     * Goes through the application context, so the result does not depend on which Activity or
     * wrapper was passed.
     */
    public static PackageManager getPackageManager(Context context) {
        return context == null ? null : context.getApplicationContext().getPackageManager();
    }

    /**
     * Returns "" rather than null for a null context.
     */
    public static String getPackageName(Context context) {
        return context == null ? "" : context.getApplicationContext().getPackageName();
    }

}
