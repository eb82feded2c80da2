/*
 * Gathers device, network and hardware details for reporting, all through static helpers that take
 * a Context where they need one. The Android ID, IMEI and IMSI getters share a concurrent cache
 * and a per-key attempt counter: a non-empty result is cached and returned on later calls, and
 * each cache miss consumes one of five allowed system queries for that key. CPU name, architecture
 * and the 64-bit flag are filled together by one parse of /proc/cpuinfo, run by whichever of their
 * getters first finds its field unset. Screen size, density, core count, total memory and the CGI
 * report string are kept in static fields once measured. buildImei2 and buildImei2WithOAID join
 * several identifiers into one "key=value;" string, and the MAC lookups return nothing unless the
 * sensitive-permission switch has been turned on.
 */
package com.tencent.ysdk.shell.libware.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.beacon.event.UserAction;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.qimei.Qimei;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.apk.PermissionUtils;
import com.tencent.ysdk.shell.libware.file.FileUtil;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    /**
     * Keys used both in DEVICE_INFO_CACHE and in GET_DEVICE_INFO_TRY_COUNT_MAP, so one name ties a
     * cached value to its attempt count.
     */
    private static final String IMSI = "IMSI";
    private static final String ANDROID_ID = "ANDROID_ID";
    private static final String IMEI = "IMEI";

    /**
     * Holds only non-empty identifiers; getters test for empty before putting, which also keeps
     * nulls out of the ConcurrentHashMap, which rejects null values.
     */
    private static final Map<String, String> DEVICE_INFO_CACHE = new ConcurrentHashMap<>();

    /**
     * Number of uncached system lookups made so far per key, read and bumped by
     * isGetDeviceInfoOutOfLimit.
     */
    private static final Map<String, Integer> GET_DEVICE_INFO_TRY_COUNT_MAP = new ConcurrentHashMap<>();
    private static final int GET_DEVICE_INFO_MAX_TRY_COUNT = 5;

    public static String buildImei2(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] imeis = getImeis(context);
        if (imeis != null && imeis.length > 0) {
            String imei1 = imeis[0];
            if (!TextUtils.isEmpty(imei1)) {
                stringBuilder.append("imei1").append("=").append(imei1).append(";");
            }
            // getImeis blanks slot two when it repeats slot one, so a single-IMEI device yields
            // only an imei1 entry here.
            if (imeis.length > 1) {
                String imei2 = imeis[1];
                if (!TextUtils.isEmpty(imei2)) {
                    stringBuilder.append("imei2").append("=").append(imei2).append(";");
                }
            }
        }
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            stringBuilder.append("android_id").append("=").append(androidId).append(";");
        }
        String mac = getMacAddress(context);
        if (!TextUtils.isEmpty(mac)) {
            stringBuilder.append("mac").append("=").append(mac).append(";");
        }
        // getIpAddress picks its lookup by the active network type and needs the network-state
        // permission, otherwise this entry is left out.
        String ipv4 = getIpAddress(context);
        if (!TextUtils.isEmpty(ipv4)) {
            stringBuilder.append("ip").append("=").append(ipv4).append(";");
        }

        String qimei = getQImei();
        if (!TextUtils.isEmpty(qimei)) {
            stringBuilder.append("qimei").append("=").append(qimei).append(";");
        }

        String qimei36 = getQImei36();
        if (!TextUtils.isEmpty(qimei36)) {
            stringBuilder.append("qimei36").append("=").append(qimei36).append(";");
        }

        return stringBuilder.toString();
    }


    /**
     * Appends "oaid=<value>;" after the buildImei2 text when an OAID has been stored in devOAID,
     * otherwise returns buildImei2 unchanged. Any exception while building is logged and produces
     * "".
     */
    public static String buildImei2WithOAID(Context context) {
        String imei2WithOaid = "";
        try {
            String oaid = getOAID();
            if (!TextUtils.isEmpty(oaid)) {
                String imei2 = buildImei2(context);
                StringBuilder tmpImei2 = new StringBuilder(imei2);
                String oi = "oaid=" + getOAID() + ";";
                // 添加oaid进imei2
                tmpImei2.append(oi);
                imei2WithOaid = tmpImei2.toString();
            } else {
                imei2WithOaid = buildImei2(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK buildImei2WithOAID 设备信息错误");
        }
        return imei2WithOaid;
    }


    /**
     * Base64.DEFAULT wraps output at 76 characters and ends it with a newline, so the encoded text
     * is not a single-line token.
     */
    private static String base64(byte[] input) {
        return Base64.encodeToString(input, Base64.DEFAULT);
    }


    /**
     * 
     * <p>Description: UA编码 <p>
     *
     * @param userAgent userAgent
     * @return 编码后的userAgent
     */
    private static String encodeUA(String userAgent) {
        String ua = userAgent;

        int length = ua.length();
        for (int i = 0; i < length; i++) {
            if (";".equals(ua.charAt(i))) {
            }
        }

        try {
            // URLEncoder turns ';' into "%3B" and spaces into '+'; if UTF-8 were unsupported the
            // input is returned as given.
            ua = URLEncoder.encode(ua, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ua;
    }

    /**
     * 取得绝对地址的分辨率
     * 
     * @param context Context
     * @return String
     */
    private static int mScreenHeight = 0;
    /**
     * Screen size stored in portrait terms; 0 in either field means not yet measured, so
     * getAbsolutelyResolution measures again.
     */
    private static int mScreenWidth = 0;

    /**
     * Returns "width*height" as measured in portrait, caching the numbers after the first success.
     * Any Throwable, including one from a null context, is swallowed and gives "".
     */
    public static String getAbsolutelyResolution(Context context) {
        String ret = "";
        try {
            if (mScreenWidth == 0 || mScreenHeight == 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                if(dm==null) {
                    return ret;
                }
                if(context==null || context.getResources()==null || context.getResources().getConfiguration()== null) {
                    return ret;
                }
                // In landscape the display's width and height are swapped before storing. For
                // example, a 2340x1080 landscape display is stored as width 1080 and height 2340,
                // giving "1080*2340", the same text a portrait call would give.
                switch (context.getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        mScreenHeight = dm.widthPixels;
                        mScreenWidth = dm.heightPixels;
                        break;
                    default:
                        mScreenWidth = dm.widthPixels;
                        mScreenHeight = dm.heightPixels;
                        break;
                }
            }
            ret = mScreenWidth + "*" + mScreenHeight;
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * 取得所有的信息
     *
     * @param context Context
     * @return JSONObject
     */
    public static JSONObject getAllDeviceInfo(Context context) {
        // A JSONException stops filling at the failing key and returns the keys added before it.
        // deviceRom and deviceRam are byte counts as text, and deviceCPU is the top CPU frequency
        // in MHz as text, or "-1".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("qImei", getQImei());
            jsonObject.put("appVersion", PackageUtils.getAppVersionName(context));
            jsonObject.put("appVersionCode", PackageUtils.getAppVersionCode(context));
            jsonObject.put("osSystem", "android");
            jsonObject.put("deviceResolution", getResolution(context));
            jsonObject.put("deviceApn", APNUtil.getApnName(context));
            jsonObject.put("mobileService", APNUtil.getSimOperator(context));
            jsonObject.put("deviceTradeMark", getBrand());
            jsonObject.put("deviceManufacturer", getManufacturer());
            jsonObject.put("deviceModel", getModel());
            jsonObject.put("deviceImei", getImei(context));
            jsonObject.put("deviceName", getPhoneName());
            jsonObject.put("deviceRom", getROMInfo());
            jsonObject.put("deviceRam", getRAMInfo());
            jsonObject.put("deviceCPU", getCpuInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 取得AndroidId
     * @param context Context
     * @return String
     */

    public static String getAndroidId(Context context) {
        // Same result as getAndroidIdInPhone, including its caching and attempt limit.
        return getAndroidIdInPhone(context);
    }

    /**
     * Android Id getter
     *
     * @param context Context
     * @return Android Id
     */
    public static String getAndroidIdInPhone(Context context) {
        // Cache first; on a miss the attempt counter is charged before Settings.Secure is queried.
        // An empty result is not cached, so later calls query again until five attempts are used
        // up, after which "" is returned without a query.
        String value = getValueFromCacheIfExistAndNotNull(ANDROID_ID);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = "";
        if (isGetDeviceInfoOutOfLimit(ANDROID_ID)) {
            return value;
        }

        try {
            value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable throwable) {
            // On failure value keeps the "" set above, so the method still returns an empty
            // string.
            StatHelper.reportStatError(null, throwable);
        }
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            DEVICE_INFO_CACHE.put(ANDROID_ID, value);
        }

        return value;
    }

    /**
     * Android Id in sd card getter
     * 
     * @param context Context
     * @return Android Id in sd card
     */
    public static String getAndroidIdInSdCard(Context context) {
        // Reads the ".aid" file under FileUtil's common root directory and returns whatever
        // FileUtil.read gives for it.
        return FileUtil.read(FileUtil.getCommonRootDir(context) + "/.aid");
    }

    /**
     * 
     * <p>Description: 取得SD卡可用大小 <p>
     *
     * @return long
     */
    public static long getAvailableExternalMemorySize() {
        // -1 means external storage is not writable, its directory is missing, or StatFs failed;
        // otherwise the free space in bytes.
        long size = -1;

        // Determine SD Card Directory
        if (FileUtil.isSDCardExistAndCanWrite()) {
            File file = Environment.getExternalStorageDirectory();
            if (!file.exists()) {
                return size;
            }
            long blockSize = 0;
            long availableBlocks = 0;
            try {
                StatFs statFs = new StatFs(file.getPath());
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
                // blockSize and availableBlocks are longs, so the product does not overflow int:
                // 4096 bytes times 1,000,000 free blocks gives 4,096,000,000 bytes.
                size = availableBlocks * blockSize;
            } catch (Throwable t) {
            }
        }
        return size;
    }

    /**
     * 
     * <p>Description: 取得手机可用内部存储大小 <p>
     *
     * @return long
     */
    public static long getAvailableInternalMemorySize() {
        // No try block here, so an exception from StatFs reaches the caller; -1 only covers a
        // missing data directory.
        File file = Environment.getDataDirectory();
        if (!file.exists()) {
            return -1;
        }
        StatFs statfs = new StatFs(file.getPath());
        long blockSize = statfs.getBlockSize();
        long availableBlocks = statfs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 
     * <p>Description: 取得手机品牌 <p>
     *
     * @return brand
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 取得cpu architecture
     */
    public static String getCPUArchitecture() {
        // If the cpuinfo parse finds no "cpu architecture" line, the field stays empty and every
        // call runs the parse again.
        if (!TextUtils.isEmpty(mCPUArchitecture)) {
            return mCPUArchitecture;
        } else {
            queryCPUInfo();
            return mCPUArchitecture;
        }
    }

    /**
     * 取得CPU核数
     */
    private static int mCpuCoreNumber = 0;

    /**
     * Caches the core count once it is positive; if the runtime call throws, 0 is returned and the
     * next call retries.
     */
    public static long getCpuCoreNumber() {

        if (mCpuCoreNumber > 0) {
            return mCpuCoreNumber;
        }
        try {
            mCpuCoreNumber = Runtime.getRuntime().availableProcessors();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCpuCoreNumber;
    }

    /**
     * 取得CPU支持的最高频率
     *
     * @return cpu info
     */
    public static String getCpuInfo() {
        // Each line of time_in_state is "<frequency in kHz> <time>"; lines with positive time are
        // converted to MHz by integer division and the highest is kept. For example, "1800000 523"
        // contributes 1800. The result is "-1" when the file cannot be read or no line qualifies.
        String path = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state";
        String freq = "";

        long topFrequency = -1;
        RandomAccessFile cpuInfo = null;
        try {
            cpuInfo = new RandomAccessFile(path, "r");
            String line;
            while ((line = cpuInfo.readLine()) != null) {
                String[] data = line.split("\\s+");
                if (data.length >= 2 && Integer.parseInt(data[1]) > 0) {
                    freq = "" + Integer.parseInt(data[0]) / 1000;
                    if (Integer.parseInt(freq) > topFrequency) {
                        topFrequency = Integer.parseInt(freq);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cpuInfo != null) {
                    cpuInfo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return topFrequency + "";
    }

    /**
     * cpu名字
     */
    private static String mCPUName = "";

    /**
     * Filled by the same parse that sets the architecture and 64-bit flag; an empty name makes
     * each call parse again.
     */
    public static String getCpuName() {
        if (!TextUtils.isEmpty(mCPUName)) {
            return mCPUName;
        } else {
            queryCPUInfo();
            return mCPUName;
        }
    }

    /**
     * 取得设备信息,用于cgi上报
     * 
     * @param context Context
     * @return device info
     */
    private static String deviceinfo = null;

    /**
     * Builds once
     * "imei=..&model=..&os=..&apilevel=..&network=..&sdcard=1|0&display=WxH&manu=..&wifi=.." and
     * returns the stored text afterwards, so later network or display changes are not reflected.
     * Values are joined without URL encoding. If building throws, null is returned and the next
     * call tries again.
     */
    public static String getDeviceinfoForCgiReport(Context context) {
        String ret = null;
        try {
            if (deviceinfo == null) {
                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                StringBuilder sb = new StringBuilder();
                sb.append("imei=").append(getImei(context)).append('&');
                sb.append("model=").append(Build.MODEL).append('&');
                sb.append("os=").append(Build.VERSION.RELEASE).append('&');
                sb.append("apilevel=").append(Build.VERSION.SDK_INT).append('&');
                String apnName = APNUtil.getApnName(context);
                // A null APN name is written as an empty value rather than the word "null".
                apnName = null == apnName ? "" : apnName;
                sb.append("network=").append(apnName).append('&');
                sb.append("sdcard=")
                        .append((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? "1" : "0")
                        .append('&');
                // Size comes from the default display in its current orientation, unlike
                // getAbsolutelyResolution, which normalizes to portrait.
                sb.append("display=").append(dm.widthPixels).append('*').append(dm.heightPixels).append('&');
                sb.append("manu=").append(Build.MANUFACTURER).append("&");
                sb.append("wifi=").append(APNUtil.getNetWorkName(context));
                deviceinfo = sb.toString();
            }
            ret = deviceinfo;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 取得每寸像素数
     *
     * @param context Context
     * @return DPI
     */
    private static float mDpi = 0.0f;

    /**
     * Returns DisplayMetrics.density, the logical scale factor (for example 3.0 on a 480 dpi
     * screen), cached once non-zero. With a null context it returns 0 and measures again on the
     * next call.
     */
    public static float getDpi(Context context) {
        if (mDpi != 0.0) {
            return mDpi;
        }
        DisplayMetrics dm = null;
        if (context != null) {
            dm = context.getResources().getDisplayMetrics();
        }
        if (dm != null) {
            mDpi = dm.density;
        }
        return mDpi;
    }

    /**
     * 取得mac address,敏感权限开关关闭时直接返回
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        //敏感权限开关关闭的情况下，直接返回空字符串
        if(!sIsSensitivePermissionSwitchOpen){
            // The switch starts false, so MAC lookups stay disabled until
            // setSensitivePermissionSwitchStatus(true) is called.
            return "";
        }
        try {
            // The WifiManager is taken from the application context rather than the given one.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                String mac = "";
                if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
                    // "02:00:00:00:00:00" from WifiInfo is treated as no address, which sends the
                    // lookup on to the wlan0 interface.
                    if (!info.getMacAddress().equals("02:00:00:00:00:00")) {
                        mac = info.getMacAddress();
                    }
                }

                if (TextUtils.isEmpty(mac)) {
                    mac = getHardwareAddress();
                }
                return mac;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Scans network interfaces for the one named "wlan0" and formats its hardware address as
     * lowercase, colon-separated hex. getHardwareAddress is looked up by reflection and invoked
     * for every interface, including the ones it skips. If wlan0 reports an empty address, the
     * index below is -1 and the exception is caught, so "" is returned, as it is when no wlan0
     * exists.
     */
    private static String getHardwareAddress() {
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces != null && netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                Method method_hardwareAddress = Class.forName("java.net.NetworkInterface").getMethod("getHardwareAddress");
                Object result = method_hardwareAddress.invoke(ni);
                if (result instanceof byte[]) {
                    byte[] addr = (byte[])result;
                    if (ni.getName().equalsIgnoreCase("wlan0")) {
                        StringBuffer buf = new StringBuffer();
                        for (int i = 0; i < addr.length - 1; i++) {
                            buf.append(getMAChex(addr[i]));
                            buf.append(":");
                        }
                        buf.append(getMAChex(addr[addr.length - 1]));
                        Logger.d("address", "getHardwareAddress name:" + ni.getDisplayName() + " " + buf.toString());
                        return buf.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so the last two characters are kept:
     * (byte)0xA4 gives "0ffffffa4" and then "a4", while 0x05 gives "05" and then "05", keeping a
     * leading zero.
     */
    private static String getMAChex(byte addr) {
        String result = "0" + Integer.toHexString(addr);
        int len = result.length();
        return result.substring(len - 2, len);
    }

    /**
     * 取得手机设备
     * 
     * @return model
     */
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取操作系统标志
     * @return int
     */

    public static int getOS() {
        // Always the Android constant 1.
        return OS_ANDROID;
    }

    /**
     * 获取横竖屏
     * @param context Context
     * @return int
     */

    public static int getOrientation(Context context) {
        // Returns Configuration.ORIENTATION_UNDEFINED (0) when the context, its resources or its
        // configuration is null.
        int nRet = Configuration.ORIENTATION_UNDEFINED;
        if (null != context && null != context.getResources()) {
            if (null != context.getResources().getConfiguration()) {
                nRet = context.getResources().getConfiguration().orientation;
            }
        }
        return nRet;
    }


    /**
     * 
     * <p>Description: 取得手机名称 <p>
     *
     * @return phone name
     */
    public static String getPhoneName() {
        // Same value as getModel.
        return Build.MODEL;
    }

    /**
     * 取得Q IMEI
     * @return String
     */
    public static String getQImei() {
        // Exceptions from UserAction.getQIMEI are swallowed, and anything YSDKTextUtils.ckIsEmpty
        // treats as empty becomes "".
        String qIMEI = "";
        try {
            qIMEI = UserAction.getQIMEI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (YSDKTextUtils.ckIsEmpty(qIMEI)) ? "" : qIMEI;
    }

    /**
     * 取得Q IMEI36
     * @return String
     */
    public static String getQImei36() {
        String qIMEI36 = "";
        // Exceptions from BeaconReport.getInstance() or getQimei() are not caught here; only
        // getQimeiNew is guarded, and its failures are reported through StatHelper.
        Qimei qimeiObj = BeaconReport.getInstance().getQimei();
        if (null != qimeiObj) {
            try {
                qIMEI36 = qimeiObj.getQimeiNew();
            } catch (Exception e) {
                StatHelper.reportStatError(null, e);
            }

            if (TextUtils.isEmpty(qIMEI36)) {
                qIMEI36 = "";
            }
        }

        return qIMEI36;
    }

    /**
     * 取得RAM大小
     *
     * @return ram info
     */
    public static String getRAMInfo() {
        // Reads only the first line of /proc/meminfo and treats its second whitespace-separated
        // field as kilobytes. For example, "MemTotal:  3901234 kB" gives 3901234 * 1024 =
        // 3994863616 bytes; multiplying by 1024L keeps that above-int result from overflowing. An
        // IOException gives "".
        String path = "/proc/meminfo";
        String memTotal = "";
        long ram = 0;
        FileReader fr = null;
        BufferedReader bufferedReader = null;
        try {
            fr = new FileReader(path);
            bufferedReader = new BufferedReader(fr, 8192);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] data = line.split("\\s+");
                ram = Integer.valueOf(data[1]).intValue() * 1024L;
                memTotal = "" + ram;
                break;
            }
            bufferedReader.close();
        } catch (IOException e) {

        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return memTotal;
    }

    /**
     * 
     * <p>Description: 取得ROM大小 <p>
     *
     * @return rom info
     */
    public static String getROMInfo() {
        // Total size of the data partition in bytes, as text; StatFs errors reach the caller.
        String memSize = "";

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        // 获得数据分区总大小，单位是字节
        long totalMemorySize = totalBlocks * blockSize;

        memSize = "" + totalMemorySize;

        return memSize;
    }

    /**
     * 
     * <p>Description: 取得屏幕像素 <p>
     *
     * @param context Context
     * @return resolution
     */
    public static String getResolution(Context context) {
        // Current-orientation "width*height", measured on every call; a failure gives "".
        String ret = "";
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if(dm==null) {
                return ret;
            }
            ret = dm.widthPixels + "*" + dm.heightPixels;
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * 
     * <p>Description: 取得OS 版本 <p>
     *
     * @return system version
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 
     * <p>Description: 取得SD卡大小 <p>
     *
     * @return memory info
     */
    public static long getTotalExternalMemorySize() {
        // Same checks and -1 sentinel as getAvailableExternalMemorySize, but availableBlocks here
        // holds the total block count, so the result is the whole volume size in bytes.
        long size = -1;

        // Determine SD Card Directory
        if (FileUtil.isSDCardExistAndCanWrite()) {
            File file = Environment.getExternalStorageDirectory();
            if (!file.exists()) {
                return size;
            }
            long blockSize = 0;
            long availableBlocks = 0;
            try {
                StatFs statFs = new StatFs(file.getPath());
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getBlockCount();
                size = availableBlocks * blockSize;
            } catch (Exception e) {
            }
        }
        return size;
    }

    /**
     * 
     * <p>Description: 取得手机内部存储大小 <p>
     *
     * @return memory info
     */
    public static long getTotalInternalMemorySize() {
        // Total size of the data partition in bytes; availableBlocks holds the total block count,
        // and StatFs errors reach the caller.
        File file = Environment.getDataDirectory();
        if (!file.exists()) {
            return -1;
        }
        StatFs statfs = new StatFs(file.getPath());
        long blockSize = statfs.getBlockSize();
        long availableBlocks = statfs.getBlockCount();
        return availableBlocks * blockSize;
    }

    /**
     * 取得手机总内存大小
     *
     * @param context Context
     * @return total memory
     */
    private static long mTotalMemory = -1;

    /**
     * -1 doubles as "not cached", so when the lookup fails or the API is below Jelly Bean the
     * value stays -1 and each call asks again. On success totalMem is stored in bytes.
     */
    public static long getTotalMemory(Context context) {
        if (mTotalMemory != -1) {
            return mTotalMemory;
        }
        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // JELLY_BEAN
                mTotalMemory = info.totalMem;
            } else {
                mTotalMemory = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mTotalMemory = -1;
        }
        return mTotalMemory;
    }

    /**
     * 取得webview的user agent
     * @param context Context
     * @return String
     */
    public static String getUserAgent(Context context) {
        // Takes the default user agent from the smtt WebSettings on API 17 and up, otherwise from
        // the "http.agent" system property, which is also used when the first call throws.
        String ua = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ua = WebSettings.getDefaultUserAgent(context);
            } else {
                ua = System.getProperty("http.agent");
            }

        } catch (Exception e) {
            ua = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        int Length = ua.length();
        for (int i = 0; i < Length; i++) {
            char c = ua.charAt(i);
            if ((c > 31) && (c < 127))
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int)c));
        }
        ua = sb.toString();
        return ua;
    }

    /**
     * Collapses a missing key, an empty key and an empty stored value into "", so callers need
     * only one TextUtils.isEmpty test.
     */
    private static String getValueFromCacheIfExistAndNotNull(String key) {
        String value = "";
        if (TextUtils.isEmpty(key)) {
            return value;
        }

        if (!DEVICE_INFO_CACHE.containsKey(key)) {
            return value;
        }

        value = DEVICE_INFO_CACHE.get(key);
        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        return value;
    }

    /**
     * Keeps overwriting retVal, so the result is the last non-loopback address in enumeration
     * order, IPv4 or IPv6. Upper-casing only changes IPv6 hex digits. Returns "" when none is
     * found or an exception occurs.
     */
    public static String getIPAddress() {
        String retVal = "";
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            if(enNetI!= null) {
                List<NetworkInterface> netL = Collections.list(enNetI);
                if(netL!=null) {
                    for (NetworkInterface netI : netL) {
                        List<InetAddress> inetAdL = Collections.list(netI.getInetAddresses());
                        for(InetAddress inetA : inetAdL) {
                            if(!inetA.isLoopbackAddress()) {
                                retVal = inetA.getHostAddress().toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * get imei
     */
    @SuppressLint({"MissingPermission"})
    public static String getImei(Context context) {
        //适配Android 10以上，禁止获取imei
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        // Cache is read before the permission and limit checks, so a cached IMEI is still returned
        // after permission is revoked; the permission test comes before the limit, so calls
        // without permission do not use up attempts.
        String value = getValueFromCacheIfExistAndNotNull(IMEI);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = "";
        try {
            if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                return value;
            }
            if (isGetDeviceInfoOutOfLimit(IMEI)) {
                return value;
            }
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return value;
            }
            // A non-empty device ID is cached for later calls; an empty one counts as a used
            // attempt and is returned as "".
            value = tm.getDeviceId();
            if (TextUtils.isEmpty(value)) {
                value = "";
            } else {
                DEVICE_INFO_CACHE.put(IMEI, value);
            }
        } catch (Exception e) {
            //上报imei异常
            StatHelper.reportStatError(null, e);
        }
        return value;
    }

    /**
     * Reads the device ID of slot 1 on API 23 and up, with no cache or attempt limit; below API 23
     * it returns "". Exceptions from the telephony call are logged and give "".
     */
    @SuppressLint({"MissingPermission"})
    public static String getImei2(Context context) {
        String imei2 = "";
        if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
            return imei2;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return "";
                }
                imei2 = tm.getDeviceId(1);
                if (TextUtils.isEmpty(imei2)) {
                    imei2 = "";
                }

                return imei2;
            }
        } catch (Exception e) {
            Logger.e("get imei2 err");
        }
        return "";
    }

    /**
     * Returns a two-element array whose entries may be null or empty; it stays empty without the
     * phone-state permission, on Android 10 and up, or without a TelephonyManager. When both slots
     * hold the same ID, slot two is blanked, so {"123", "123"} becomes {"123", ""}.
     */
    public static String[] getImeis(Context context) {
        String[] imeis = new String[2];
        if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
            return imeis;
        }
        //适配Android 10以上，禁止获取imeis
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return imeis;
        }
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return imeis;
        }
        imeis = getImeisInner(context, tm);
        if (imeis.length == 2 && !TextUtils.isEmpty(imeis[0]) && !TextUtils.isEmpty(imeis[1])
                && imeis[0].equals(imeis[1])) {
            imeis[1] = "";
        }
        return imeis;
    }

    /**
     * Calls TelephonyManager's declared getImei(int) by reflection for slots 0 and 1. Any failure
     * is reported and replaced by a fresh empty array, so a partly filled result is never
     * returned.
     */
    private static String[] getImeisByInvoke(Context context) {
        String[] imeis = new String[2];
        try {
            if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                return imeis;
            }
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return imeis;
            }

            Method getImei = tm.getClass().getDeclaredMethod("getImei", int.class);
            getImei.setAccessible(true);
            imeis[0] = (String)getImei.invoke(tm, 0);
            imeis[1] = (String)getImei.invoke(tm, 1);
        } catch (Throwable e) {
            StatHelper.reportStatError(null, e);
            imeis = new String[2];
        }
        return imeis;
    }

    /**
     * Chooses the API by level: getImei(slot) on API 26 and up, getDeviceId(slot) on 23 to 25, and
     * reflection below that. If both slots come back empty, the slotless getDeviceId() fills slot
     * 0; exceptions are reported and whatever was set before them is returned.
     */
    @SuppressLint({"MissingPermission"})
    private static String[] getImeisInner(Context context, TelephonyManager tm) {
        String[] imeis = new String[2];
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0及以上，使用系统公开的方法
                imeis[0] = tm.getImei(0);
                imeis[1] = tm.getImei(1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imeis[0] = tm.getDeviceId(0);
                imeis[1] = tm.getDeviceId(1);
            } else {
                imeis = getImeisByInvoke(context);
            }

            if (TextUtils.isEmpty(imeis[0]) && TextUtils.isEmpty(imeis[1])) {
                imeis[0] = tm.getDeviceId();
            }
        } catch (Throwable e) {
            StatHelper.reportStatError(null, e);
        }
        return imeis;
    }

    /**
     * get imsi
     */
    @SuppressLint({"MissingPermission"})
    public static String getImsi(Context context) {
        //适配Android 10以上，禁止获取imsi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        // Same cache-then-permission-then-limit order as getImei, with the IMSI from
        // getSubscriberId cached only when non-empty.
        String value = getValueFromCacheIfExistAndNotNull(IMSI);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = "";
        try {
            if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                return value;
            }
            if (isGetDeviceInfoOutOfLimit(IMSI)) {
                return value;
            }
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return value;
            }
            value = tm.getSubscriberId();
            if (TextUtils.isEmpty(value)) {
                value = "";
            } else {
                DEVICE_INFO_CACHE.put(IMSI, value);
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }
        return value;
    }

    /**
     * ip v4 for java net
     */
    @SuppressLint({"MissingPermission"})
    public static String getIpAddress(Context context) {
        // Needs the network-state permission and an active connected network; mobile uses the
        // first non-loopback IPv4 on any interface, Wi-Fi converts WifiInfo's integer address,
        // Ethernet uses getLocalIp, and other types give "".
        String result = "";
        if(!PermissionUtils.hasAccessNetworkStatePermission(context)) {
            return result;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = getIpAddressIn3Or4G();
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = getIpAddressInWifi(context);
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                result = getLocalIp();
            }
        }
        return result;
    }

    /**
     * Returns the first non-loopback IPv4 over all interfaces, not one tied to the cellular
     * interface. A SocketException gives "".
     */
    private static String getIpAddressIn3Or4G() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddressIn3Or4G = intf.getInetAddresses();
                        enumIpAddressIn3Or4G.hasMoreElements(); ) {
                    InetAddress inetAddressIn3Or4G = enumIpAddressIn3Or4G.nextElement();
                    if (!inetAddressIn3Or4G.isLoopbackAddress()
                            && inetAddressIn3Or4G instanceof Inet4Address) {
                        return inetAddressIn3Or4G.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the given context, not the application context, to get the WifiManager.
     */
    private static String getIpAddressInWifi(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifiManager.getConnectionInfo();
        return intIP2StringIP(winfo.getIpAddress());
    }

    /**
     * return the Android OS type.
     */
    private static final int OS_ANDROID = 1;
    /**
     * return the iphone OS type.
     */
    private static final int OS_IOS = 2;

    /**
     * 整型IP转为点分十进制字符串
     */
    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

    /**
     * get 64 or 32
     */
    private static int mIs64bit = -1;

    /**
     * -1 until the cpuinfo parse completes; 1 if any line contains "arch64", for example one
     * mentioning AArch64, otherwise 0. It stays -1, and is parsed again next call, when the parse
     * throws.
     */
    public static int getIs64bit() {
        if (mIs64bit != -1) {
            return mIs64bit;
        }

        queryCPUInfo();
        return mIs64bit;
    }

    /**
     * get oaid
     */
    public static String devOAID = "";

    /**
     * Returns the public devOAID field, which stays "" until some caller assigns it.
     */
    public static String getOAID() {
        return devOAID;
    }

    /**
     * get local ip
     */
    private static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> localIP = intf.getInetAddresses();
                        localIP.hasMoreElements(); ) {
                    InetAddress inetAddressIn3Or4G = localIP.nextElement();
                    if (!inetAddressIn3Or4G.isLoopbackAddress()
                            && inetAddressIn3Or4G instanceof Inet4Address) {
                        return inetAddressIn3Or4G.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {

        }
        return "0.0.0.0";
    }

    // 敏感权限开关，关闭时不获取mac地址
    private static boolean sIsSensitivePermissionSwitchOpen = false;

    /**
     * 设置获取敏感权限的开关状态
     * @param isSensitivePermissionSwitchOpen 敏感权限开关状态
     */
    public static void setSensitivePermissionSwitchStatus(boolean isSensitivePermissionSwitchOpen) {
        // Takes effect on later calls to getMacAddress and getLocalMacAddress; values already
        // returned are not changed.
        sIsSensitivePermissionSwitchOpen = isSensitivePermissionSwitchOpen;
    }

    /**
     * Tries WifiInfo first and, only when it returns the placeholder, the wlan0 interface. If both
     * give the placeholder, the text "please open wifi" is returned instead of an address. A null
     * from WifiInfo does not equal the placeholder and is returned as is.
     */
    public static String getLocalMacAddress(Context context) {
        if(!sIsSensitivePermissionSwitchOpen){
            return "";
        }
        //先从WifiInfo获取MAC，取不到时从网卡获取，都取不到时提示打开wifi
        String macAddress = getMacAddressByWifiInfo(context);
        if (DEFAULT_MAC_ADDRESS.equals(macAddress)) {
            macAddress = getMacAddressByNetworkInterface();
            if (DEFAULT_MAC_ADDRESS.equals(macAddress)) {
                macAddress = "please open wifi";
            }
        }
        return macAddress;
    }

    /**
     * The placeholder address that WifiInfo reports when it withholds the real one; used as the
     * "not found" marker by the lookups below.
     */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

    /**
     * get system wifi
     */
    private static String getMacAddressByNetworkInterface() {
        // Formats wlan0's address with "%02x:", which prints a negative byte as unsigned (0xA4
        // becomes "a4"), then removes the trailing colon. The placeholder is returned when wlan0
        // is absent, reports no bytes, or the scan throws.
        String macAddress = DEFAULT_MAC_ADDRESS;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                List<NetworkInterface> nis = Collections.list(networkInterfaces);
                if (nis != null) {
                    for (NetworkInterface ni : nis) {
                        if (!ni.getName().equalsIgnoreCase("wlan0")) {
                            continue;
                        }
                        byte[] macBytes = ni.getHardwareAddress();
                        if (macBytes != null && macBytes.length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : macBytes) {
                                sb.append(String.format("%02x:", b));
                            }
                            sb.deleteCharAt(sb.length() - 1);
                            macAddress = sb.toString();
                            return macAddress;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Returns WifiInfo's MAC as given, or the placeholder when the manager or connection info is
     * missing or an exception occurs.
     */
    @SuppressLint({"HardwareIds"})
    private static String getMacAddressByWifiInfo(Context context) {
        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    return wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC_ADDRESS;
    }

    private static final String APN_PROP_PROXY = "proxy";
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Allows five queries per key: the first call stores 1, calls two to five raise the count to
     * 5, all returning false; from the sixth call on it returns true. An empty key is never
     * limited. The count never goes down, even after the value is cached.
     */
    private static boolean isGetDeviceInfoOutOfLimit(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (!GET_DEVICE_INFO_TRY_COUNT_MAP.containsKey(key)) {
            updateGetDeviceInfoCount(key, 1);
            return false;
        } else {
            Integer count = GET_DEVICE_INFO_TRY_COUNT_MAP.get(key);
            if (count == null) {
                updateGetDeviceInfoCount(key, 1);
                return false;
            } else if (count < GET_DEVICE_INFO_MAX_TRY_COUNT) {
                updateGetDeviceInfoCount(key, count + 1);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Overwrites the stored count; callers pass the next value, so there is no separate increment.
     */
    private static void updateGetDeviceInfoCount(String key, int count) {
        GET_DEVICE_INFO_TRY_COUNT_MAP.put(key, count);
    }

    /**
     * Swallows and logs parse failures, so the CPU getters return whatever their fields held
     * before the failed parse.
     */
    private static void queryCPUInfo() {
        try {
            queryCpuInfoInner();
        } catch(Exception e) {
            Logger.e("queryCPUInfo error", e);
        }
    }

    /**
     * 只读取第一个CPU信息
     * @throws IOException
     */
    private static void queryCpuInfoInner() throws IOException {
        // Runs "/system/bin/cat /proc/cpuinfo" as a child process and reads its output as UTF-8.
        // An exception from starting the process occurs before the try, so nothing needs closing
        // in that case.
        Process process = null;
        StringBuilder name = new StringBuilder();
        String[] cmds = new String[2];
        cmds[0] = "/system/bin/cat";
        cmds[1] = "/proc/cpuinfo";

        ProcessBuilder processBuilder = new ProcessBuilder(cmds);
        process = processBuilder.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
        try {

            String line;
            boolean bSetProcessor = false;
            boolean bSetArchi = false;
            boolean bSetIs64bit = false;
            while ((line = reader.readLine()) != null) {
                // Splitting on ':' puts the key in data[0] and the value in data[1]; keys keep
                // their tabs, so "processor\t: 0" still matches by contains and the value " 0"
                // keeps its leading space.
                String[] data = line.split(":");
                // Only the first processor line starts the name; a later line whose key is exactly
                // "model name", with nothing after it before the colon, appends "_" and its value.
                if (!bSetProcessor && data[0].toLowerCase().contains("processor")) {
                    name = new StringBuilder(data[1].replace("\t", ""));
                    bSetProcessor = true;
                } else if (data[0].equals("model name")) {
                    name.append("_").append(data[1]);
                }

                if (!bSetArchi && data[0].toLowerCase().contains("cpu architecture")) {
                    mCPUArchitecture = data[1].replace("\t", "");
                    bSetArchi = true;
                }

                // Tested against the whole lower-cased line, so the flag is set wherever "arch64"
                // appears, in a key or a value.
                if (!bSetIs64bit && line.toLowerCase().contains("arch64")) {
                    mIs64bit = 1;
                    bSetIs64bit = true;
                }
            }

            // 0 is written only after the whole output was read without error, so a failed parse
            // leaves the flag at -1.
            if (!bSetIs64bit) {
                mIs64bit = 0;
            }
            mCPUName = name.toString();
        } finally {
            // Closes the reader and destroys the child process even when reading throws.
            reader.close();
            process.destroy();
        }
    }

    /**
     * Filled by queryCpuInfoInner from the first "cpu architecture" line with tabs removed; it
     * stays empty when no such line exists.
     */
    private static String mCPUArchitecture = "";

}
