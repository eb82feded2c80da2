/*
 * Stand-in for the ThinkingData analytics library (not the real library): one instance per app id
 * keeps the distinct and account ids and the super properties; the process keeps the calibrated
 * time. Each track, user_set and user_setOnce record is built at once and posted as JSON
 * ({"#app_id", "data": [record]}) to <server url>/sync on a background thread.
 */
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
    private static volatile boolean sTrackLog = false;
    private static volatile long sTimeOffset = 0;

    private final Context mContext;
    private final String mAppId;
    private final String mServerUrl;
    private final SharedPreferences mPrefs;
    private final JSONObject mSuperProperties = new JSONObject();
    private final EnumSet<AutoTrackEventType> mAutoTrack = EnumSet.noneOf(AutoTrackEventType.class);
    private String mDistinctId;
    private String mAccountId;
    private int mStartedActivities = 1;

    private ThinkingAnalyticsSDK(Context context, String appId, String serverUrl) {
        mContext = context.getApplicationContext();
        mAppId = appId;
        mServerUrl = serverUrl;
        mPrefs = mContext.getSharedPreferences("thinkingdata_" + appId, Context.MODE_PRIVATE);
        mDistinctId = mPrefs.getString("distinct_id", null);
        if (mDistinctId == null) {
            mDistinctId = UUID.randomUUID().toString();
            mPrefs.edit().putString("distinct_id", mDistinctId).apply();
        }
        mAccountId = mPrefs.getString("account_id", null);
    }

    /** The instance made earlier for appId, or null when none was made with a server URL. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        return sInstances.get(appId);
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK instance = sInstances.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(context, appId, serverUrl);
            sInstances.put(appId, instance);
        }
        return instance;
    }

    public static void enableTrackLog(boolean enable) {
        sTrackLog = enable;
    }

    /** Sets the clock the records use: timestamp (ms) is the server's time now. */
    public static void calibrateTime(long timestamp) {
        sTimeOffset = timestamp - System.currentTimeMillis();
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
        mPrefs.edit().putString("distinct_id", distinctId).apply();
    }

    public void login(String accountId) {
        mAccountId = accountId;
        mPrefs.edit().putString("account_id", accountId).apply();
    }

    /** Merged into the kept super properties; a key set again takes the new value. */
    public void setSuperProperties(JSONObject properties) {
        try {
            synchronized (mSuperProperties) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    mSuperProperties.put(key, properties.get(key));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "setSuperProperties: " + e);
        }
    }

    /** Event properties win over super properties of the same name. */
    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged;
            synchronized (mSuperProperties) {
                merged = new JSONObject(mSuperProperties.toString());
            }
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                merged.put(key, properties.get(key));
            }
            post(record("track", eventName, merged));
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName + ": " + e);
        }
    }

    public void user_set(JSONObject properties) {
        postUserRecord("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        postUserRecord("user_setOnce", properties);
    }

    /**
     * Each type is switched on once: install is tracked the first time ever, start at once and on
     * each return to the foreground, end on going to the background, crash from the uncaught
     * exception handler (the previous handler still runs).
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        for (AutoTrackEventType type : eventTypes) {
            if (!mAutoTrack.add(type)) {
                continue;
            }
            switch (type) {
                case APP_INSTALL:
                    if (!mPrefs.getBoolean("installed", false)) {
                        mPrefs.edit().putBoolean("installed", true).apply();
                        track("ta_app_install", new JSONObject());
                    }
                    break;
                case APP_START:
                    track("ta_app_start", new JSONObject());
                    break;
                case APP_END:
                    watchForeground();
                    break;
                case APP_CRASH:
                    watchCrash();
                    break;
                default:
                    break;
            }
        }
    }

    private void watchForeground() {
        if (!(mContext instanceof Application)) {
            return;
        }
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (mStartedActivities++ == 0 && mAutoTrack.contains(AutoTrackEventType.APP_START)) {
                    track("ta_app_start", new JSONObject());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStartedActivities == 0) {
                    track("ta_app_end", new JSONObject());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void watchCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    track("ta_app_crash", new JSONObject().put("#app_crashed_reason", Log.getStackTraceString(error)));
                } catch (JSONException ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    private void postUserRecord(String type, JSONObject properties) {
        try {
            post(record(type, null, new JSONObject(properties.toString())));
        } catch (JSONException e) {
            Log.e(TAG, type + ": " + e);
        }
    }

    private JSONObject record(String type, String eventName, JSONObject properties) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("#type", type);
        record.put("#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .format(new Date(System.currentTimeMillis() + sTimeOffset)));
        record.put("#distinct_id", mDistinctId);
        if (mAccountId != null) {
            record.put("#account_id", mAccountId);
        }
        if (eventName != null) {
            record.put("#event_name", eventName);
        }
        record.put("properties", properties);
        return record;
    }

    /**
     * Each record is sent in its own POST as soon as it is made, with no local store, batching or
     * retry. The real library keeps records in a local store and uploads them in batches.
     */
    private void post(final JSONObject record) {
        if (sTrackLog) {
            Log.i(TAG, "record: " + record);
        }
        if (mServerUrl == null || mServerUrl.isEmpty()) {
            Log.e(TAG, "no server url, record dropped");
            return;
        }
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    byte[] body = new JSONObject().put("#app_id", mAppId)
                            .put("data", new JSONArray().put(record)).toString().getBytes(StandardCharsets.UTF_8);
                    String base = mServerUrl.endsWith("/") ? mServerUrl.substring(0, mServerUrl.length() - 1) : mServerUrl;
                    connection = (HttpURLConnection) new URL(base + "/sync").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    int code = connection.getResponseCode();
                    if (sTrackLog) {
                        Log.i(TAG, "posted " + record.optString("#type") + ": HTTP " + code);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "post failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
