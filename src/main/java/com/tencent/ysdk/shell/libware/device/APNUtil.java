/*
 * Names the device's current connection for reports in three forms: an APN-style label, the
 * platform's type name, and a generation label from 2g to 5g. It also gives the SIM's operator
 * code. Each network method asks getActiveNetwork for the system's active network. It falls back
 * to a fixed string when there is no network or the lookup throws, so callers get a string rather
 * than an exception.
 */
package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * The active network as the reports name it.
 */
public class APNUtil {
    private static final String TAG = "YSDK_APN";
    public static final String APN_WIFI = "wifi";
    public static final String APN_UNKNOWN = "unknown";
    public static final String APN_NONE = "none";

    /**
     * Returns null when the connectivity service is absent, when there is no active network, or
     * when the call throws, for example a SecurityException without the network-state permission;
     * the exception is logged and not passed on.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    /**
     * "wifi", the mobile APN name in lower case (for example "cmnet"), "unknown" for a mobile
     * network without one or another network type, "none" without a connected network.
     */
    public static String getApnName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is reported but not yet connected counts the same as no network.
        if (info == null || !info.isConnected()) {
            return APN_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return APN_WIFI;
        }
        String extra = info.getExtraInfo();
        // The extra info is read as an APN only for mobile networks. A null or empty value falls
        // through to "unknown", as do Ethernet and other types; for example, extra "3GNET" gives
        // "3gnet".
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && extra != null && extra.length() > 0) {
            return extra.toLowerCase();
        }
        return APN_UNKNOWN;
    }

    /**
     * The type name of the active network ("WIFI", "MOBILE", ...), "" without one.
     */
    public static String getNetWorkName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No connected check is made here, so an active but disconnected network still gives its
        // type name.
        return info == null ? "" : info.getTypeName();
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "unknown" for other networks, "none" without a connected
     * network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return APN_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return APN_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return APN_UNKNOWN;
        }
        // Subtypes are grouped by generation, and IWLAN counts as 4g. Any subtype not listed,
        // including NETWORK_TYPE_UNKNOWN, gives "unknown".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return APN_UNKNOWN;
        }
    }

    /**
     * The SIM's MCC+MNC (for example "46000"), "" without a SIM.
     */
    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service is treated like a missing SIM; any exception is logged
            // and also yields "".
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return "";
        }
    }
}
