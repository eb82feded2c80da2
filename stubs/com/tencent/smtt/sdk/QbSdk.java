/*
 * Stand-in for the X5 browser engine's QbSdk (not the real library): the pages run on the system
 * android.webkit engine, so there is no core to load; init keeps the settings and reports
 * finished on the main thread (onViewInitFinished(false): not an X5 core).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private static final Map<String, Object> sSettings = new HashMap<>();

    public static synchronized void initTbsSettings(Map<String, Object> settings) {
        sSettings.putAll(settings);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(false);
                }
            }
        });
    }
}
