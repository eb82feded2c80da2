/*
 * Static helpers that fill string maps with the common fields attached to statistics reports: app,
 * SDK, device, user, location, plugin and sequence data. Each add method accepts null and then
 * creates a new HashMap; otherwise it writes into the caller's map and returns that same map. This
 * lets one map pass through several helpers, as normalParam does. Several helpers catch a
 * Throwable, report it through StatHelper and return the map with the keys written before the
 * failure. Shared static state covers a sequence counter, a UUID cached in memory and persisted in
 * SharedPreferences, and the cached application Context.
 */
package com.tencent.ysdk.shell.module.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class StatCommonParam {

    private static final String YSDK_STAT_CONFIG = "YSDK_STAT_CONFIG";

    private static final String DEFAULT_VAL = "-1";

    private static final String YSDK_UUID = "uuid";

    /**
     * Stamped into the sequence field by addSequenceLogParams and incremented each time; it starts
     * at 1 and resetSequenceId sets it back to 1.
     */
    private static int mParamSequence = 1;

    /**
     * Empty until getUUID loads or creates the persisted id.
     */
    private static String mUUID = "";

    private static Context mApplicationContext;

    /**
     * Adds package name, channel, app name and version, plus the game's version name and code from
     * YSDKSystem. There is no try here, so an exception from these lookups reaches the caller.
     */
    protected static Map<String, String> addAppLogParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("package_name", getApplicationContext().getPackageName());
        params.put("channel_id", YSDKSystem.getInstance().getChannelId());
        params.put("app_name", PackageUtils.getAppName(getApplicationContext()));
        params.put("app_version", PackageUtils
                .getAppVersionName(getApplicationContext()));

        String appVersionName = YSDKSystem.getInstance().getGameVersionName();
        int appVersionCode = YSDKSystem.getInstance().getGameVersionCode();

        params.put("appVersionName", appVersionName);
        params.put("appVersionCode", String.valueOf(appVersionCode));

        return params;
    }

    protected static Map<String, String> addBizId(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("biz_id", "ysdk");
        params.put("open_platform_id", YSDKSystem.getInstance().getQQAppId());

        return params;
    }

    protected static Map<String, String> addDeviceLogParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        try {
            // sdk_version, sdk_o_version and ysdk_version all carry the same YSDKSystem version
            // string.
            params.put("sdk_version", YSDKSystem.getInstance().getVersion());
            params.put("sdk_o_version", YSDKSystem.getInstance().getVersion());
            params.put("android_id", DeviceUtils.getAndroidId(YSDKSystem.getInstance().getApplicationContext()));
            params.put("android_id_sdcard", DeviceUtils.getAndroidIdInSdCard(YSDKSystem.getInstance().getApplicationContext()));
            // ip, and wifi_bssid below, are fixed to "-1" rather than read from the device.
            params.put("ip", DEFAULT_VAL);
            params.put("locale", Locale.getDefault().toString());
            params.put("network_type", APNUtil.getNetworkType(getApplicationContext()));
            params.put("wifi_bssid", DEFAULT_VAL);
            params.put("brand", DeviceUtils.getBrand());
            params.put("model", DeviceUtils.getModel());
            params.put("resolution", DeviceUtils.getAbsolutelyResolution(getApplicationContext()));
            params.put("dpi", String.valueOf(DeviceUtils.getDpi(getApplicationContext())));
            params.put("os_type", "android");
            params.put("os_version", DeviceUtils.getSystemVersion());
            params.put("ysdk_version", YSDKSystem.getInstance().getVersion());
            params.put("media_type", PackageUtils.getPackageName(getApplicationContext()));
            params.put("media_version", PackageUtils.getAppVersionName(getApplicationContext()));
            params.put("media_channel", YSDKSystem.getInstance().getChannelId());
            params.put("session_id", YSDKLifeCycle.getSessionId());
            params.put("session_start_time", YSDKLifeCycle.getSessionStartTime());
            params.put("last_session_id", YSDKLifeCycle.getLastSessionId());
            params.put("sn", StatApi.getSN());
        } catch (Throwable ex) {
            StatHelper.reportStatError(params, ex);
        }

        return params;
    }

    /**
     * event_code and event_time go straight into params. CPU details, fail code, message, appid
     * and app fields are collected in event_value_params and packed into one encoded event_value
     * string. A caller-supplied event_value_params map is modified.
     */
    protected static Map<String, String> addEventLogParams(Map<String, String> params, String eventCode, long event_time, int paramFailCode, String detail_msg,
                                                           int platform, Map<String, String> event_value_params) {
        if (params == null) {
            params = new HashMap<>();
        }
        try {
            params.put("event_code", eventCode);
            params.put("event_time", String.valueOf(event_time));
            if (event_value_params == null) {
                event_value_params = new HashMap<>();
            }

            event_value_params.put("architecture", DeviceUtils.getCPUArchitecture());
            event_value_params.put("is_64ibt", String.valueOf(DeviceUtils.getIs64bit()));
            event_value_params.put("cpu_model", DeviceUtils.getCpuName());
            event_value_params.put("cpu_core_number", String.valueOf(DeviceUtils.getCpuCoreNumber()));
            event_value_params.put("param_FailCode", "" + paramFailCode);
            event_value_params.put("detail_msg", detail_msg);
            // Platform 2 selects the WX appid; 1 and every other value select the QQ appid.
            event_value_params.put("appid", 2 == platform ? YSDKSystem.getInstance().getWXAppId() : 1 == platform ?
                    YSDKSystem.getInstance().getQQAppId() : YSDKSystem.getInstance().getQQAppId());
            event_value_params.put("open_platform_id", YSDKSystem.getInstance().getQQAppId());

            // App fields go into the nested map, not into params, so they travel inside
            // event_value.
            addAppLogParams(event_value_params);

            params.put("event_value", generateParams(event_value_params));
            params.put("event_value_format", "1");
        } catch (Throwable ex) {
            StatHelper.reportStatError(params, ex);
        }
        return params;
    }

    /**
     * SDK内部异常时接口调用
     */
    public static Map<String, String> addExceptionParam(Map<String, String> properties) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        try {
            addBizId(properties);
            addSequenceLogParams(properties);
            properties.put("app_name", PackageUtils.getAppName(getApplicationContext()));
            properties.put("media_type", PackageUtils.getPackageName(getApplicationContext()));
            properties.put("media_version", PackageUtils.getAppVersionName(getApplicationContext()));
            properties.put("media_channel", YSDKSystem.getInstance().getChannelId());
            properties.put("session_id", YSDKLifeCycle.getSessionId());
            properties.put("session_start_time", YSDKLifeCycle.getSessionStartTime());
            properties.put("last_session_id", YSDKLifeCycle.getLastSessionId());

        } catch (Exception ex) {
            StatApi.getInstance().reportEvent("YSDK_Report_Error", false, -1, -1, properties, null, true);
        }
        return properties;
    }

    protected static Map<String, String> addLocationLogParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        try {
            // All five location fields are fixed to "-1"; no location is read.
            params.put("longitude", DEFAULT_VAL);
            params.put("latitude", DEFAULT_VAL);
            params.put("province", DEFAULT_VAL);
            params.put("city", DEFAULT_VAL);
            params.put("district", DEFAULT_VAL);

        } catch (Throwable ex) {
            StatHelper.reportStatError(params, ex);
        }

        return params;
    }

    protected static Map<String, String> addNormalParam(int paramFailCode, String detail_msg,
                                                        int platform, String openid, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("paltform", "" + platform);
        params.put("param_FailCode", "" + paramFailCode);
        params.put("detail_msg", detail_msg);
        params.put("sdk_tag", YSDKSystem.getInstance().getTag());
        params.put("sdk_o_tag", YSDKSystem.getInstance().getTag());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Same platform-to-appid rule as in addEventLogParams. In the next line, prefixing ""
        // turns a null openid into the text "null".
        params.put("appid", 2 == platform ? YSDKSystem.getInstance().getWXAppId() :
                1 == platform ? YSDKSystem.getInstance().getQQAppId() : YSDKSystem.getInstance().getQQAppId());
        params.put("open_id", "" + openid);
        return params;
    }

    protected static Map<String, String> addPluginParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        try {
            params.put("plugin_version",
                    String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
            params.put("plugin_host_version", String.valueOf(1));
        } catch (Throwable ex) {
            StatHelper.reportStatError(params, ex);
        }

        return params;
    }

    protected static Map<String, String> addSequenceLogParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        // Each call gives a fresh 32-character log id (a random UUID without dashes) and takes the
        // current sequence before incrementing it. After a reset, the first call writes "1" and
        // the next writes "2".
        String logId = UUID.randomUUID().toString().replace("-", "");
        params.put("sequence", String.valueOf(mParamSequence++));
        params.put("report_type", "0");
        params.put("log_id", logId);
        params.put("log_version", YSDKSystem.getInstance().getVersion());
        return params;
    }

    /**
     * Wraps the inner method so that any Throwable from its lookups is reported and the map is
     * returned with whatever keys were already set.
     */
    protected static Map<String, String> addUserLogParams(Map<String, String> params,
                                                          String openId, int platform) {
        if (params == null) {
            params = new HashMap<>();
        }

        try {
            addUserLogParamsInner(params, openId, platform);
        } catch (Throwable ex) {
            StatHelper.reportStatError(params, ex);
        }

        return params;
    }

    private static void addUserLogParamsInner(Map<String, String> params,
                                              String openId, int platform) {
        // With an empty openId, both openId and platform come from the current login record and
        // the platform argument is ignored. normalParam relies on this by passing "" and 0.
        if (TextUtils.isEmpty(openId)) {
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            openId = loginRet.open_id;
            platform = loginRet.platform;
        }
        // 1: QQ, 2: 微信, 7: 游客
        switch (platform) {
            case 1:
                params.put("login_id", openId);
                params.put("login_type", "qq");
                break;
            case 2:
                params.put("login_id", openId);
                params.put("login_type", "wx");
                break;
            case 7:
                params.put("login_type", "guest");
                params.put("login_id", openId);
                break;
            // Unlisted codes are written as their number, so 5 gives login_type "5"; login_id is
            // the openId in every case.
            default:
                params.put("login_type", String.valueOf(platform));
                params.put("login_id", openId);
                break;
        }

        // user_id repeats the value stored as login_id.
        params.put("user_id", openId);
        params.put("qimei", StatApi.getQImei());
        params.put("qimei36", DeviceUtils.getQImei36());
        params.put("imei", StatApi.getInstance().getIMEI());
        String[] imeis = DeviceUtils.getImeis(YSDKSystem.getInstance().getApplicationContext());
        // imei1 and imei2 take the first and second entries when they exist; otherwise null is
        // stored, which HashMap accepts. guid is always stored as null.
        params.put("imei1", imeis != null && imeis.length > 0 ? imeis[0] : null);
        params.put("imei2", imeis != null && imeis.length > 1 ? imeis[1] : null);
        params.put("imsi1", DeviceUtils.getImsi(getApplicationContext()));
        params.put("mac", DeviceUtils.getMacAddress(getApplicationContext()));
        params.put("uuid", getUUID(getApplicationContext()));
        params.put("oaid", DeviceUtils.getOAID());
        params.put("guid", null);
        params.put("country", Locale.getDefault().getCountry());
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("yyb_installed", StatApi.getYYBInstallState());
    }

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding each key and value. The
     * joined string is then URL-encoded once more and ends with ";". For entries a→1 and b→2 the
     * inner string is a=1&b=2 or b=2&a=1, since HashMap iteration order is unspecified.
     */
    private static String generateParams(@NonNull Map<String, String> eventValueParams) {
        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (Map.Entry<String, String> entry : eventValueParams.entrySet()) {
            if (entry != null) {
                // The counter only records whether a pair has been written, so "&" goes between
                // pairs and never before the first.
                if (i == 0) {
                    builder.append(YSDKURLUtils.getUrlEncodeValue(entry.getKey()));
                    builder.append("=");
                    builder.append(YSDKURLUtils.getUrlEncodeValue(entry.getValue()));
                    i++;
                } else {
                    builder.append("&");
                    builder.append(YSDKURLUtils.getUrlEncodeValue(entry.getKey()));
                    builder.append("=");
                    builder.append(YSDKURLUtils.getUrlEncodeValue(entry.getValue()));
                }
            }
        }

        return YSDKURLUtils.getUrlEncodeValue(builder.toString()) + ";";
    }

    /**
     * Fetches the context from YSDKSystem once and reuses it; if that fetch yields null, the next
     * call tries again.
     */
    protected static Context getApplicationContext() {
        if (mApplicationContext == null) {
            mApplicationContext = YSDKSystem.getInstance().getApplicationContext();
        }

        return mApplicationContext;
    }

    /**
     * Uses the in-memory id first, then the one stored in YSDK_STAT_CONFIG, and otherwise creates
     * a dash-free random UUID and saves it with apply(), which writes asynchronously. On an
     * Exception it reports the error and returns whatever mUUID holds, which may be "".
     */
    private static String getUUID(Context context) {
        try {
            if (TextUtils.isEmpty(mUUID)) {
                SharedPreferences preferences = context.
                        getSharedPreferences(YSDK_STAT_CONFIG, Context.MODE_PRIVATE);
                if (preferences.contains(YSDK_UUID)) {
                    mUUID = preferences.getString(YSDK_UUID, "");
                }

                if (TextUtils.isEmpty(mUUID)) {
                    mUUID = UUID.randomUUID().toString().replace("-", "");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(YSDK_UUID, mUUID);
                    editor.apply();
                }
            }
        } catch (Exception ex) {
            StatHelper.reportStatError(null, ex);
        }

        return mUUID;
    }

    /**
     * Fills device, user and app fields into one map. The user step passes "" and 0, so openid and
     * platform come from the login record.
     */
    public static HashMap<String, String> normalParam(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        addDeviceLogParams(params);
        addUserLogParams(params, "", 0);
        addAppLogParams(params);
        return params;
    }

    /**
     * The next addSequenceLogParams call will write sequence "1" again.
     */
    public static void resetSequenceId() {
        mParamSequence = 1;
    }
}
