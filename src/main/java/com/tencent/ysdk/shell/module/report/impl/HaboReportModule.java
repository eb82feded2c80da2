/*
 * Collects the timing, size and result code of network commands, batches them, and posts each
 * batch as one URL-encoded form body to a report endpoint. reportCgiRealTime passes each record to
 * reportCgi, which posts it to a background HandlerThread. There it becomes a BaseData of string
 * attributes in a shared synchronized list. A send is tried when the list reaches the configured
 * cache size or the record is timely. The response handler clears the list and the stored table
 * items on a 200 reply and otherwise retries; once the attempt count passes three, the list is
 * saved to the table and emptied. init must run first, since it creates the random source, list,
 * thread and handler.
 */
package com.tencent.ysdk.shell.module.report.impl;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HTTPRequestHandler;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.report.ReportInterface;
import com.tencent.ysdk.shell.module.report.impl.db.ReportTableModel;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@Deprecated
public class HaboReportModule extends Module implements ReportInterface {

    public static final String APP_ID_FOR_YSDK = "YOUR_APP_ID";

    private static final String TAG = "YSDK_Report";

    public static final int REPORT_MAX = 5; /* 本地缓存最大 5 条，达到则立即上报 */
    public static final int REPORT_FREQUENCY_SUCCESS = 100; /* success频度上报 [0 100]  */
    public static final int REPORT_FREQUENCY_FAILED = 100; /* failed频度上报 [0 100] */
    private static final String SDK_HEADER = "YSDK_AND_";
    /**
     * Message codes dispatched by HandlerInBG: MSG_REPORT_CGI carries a ReportParaClass to turn
     * into a record, and MSG_REPORT_HTTP runs a single send of the current list.
     */
    private static final int MSG_REPORT_CGI = 1;
    private static final int MSG_REPORT_HTTP = 2;
    // 统计cgi 地址
    public static final String URL_REPORT_CGI = "https://wspeed.qq.com/w.cgi";
    public static final String REPORT_CGI = "report_cgi";
    protected Random mRand;

    protected HandlerThread mHandlerThread = null;
    private Handler mBgHandler = null;

    /**
     * Filled by the background handler and read or cleared by the HTTP response handler, so init
     * wraps it with Collections.synchronizedList; it is null until init runs.
     */
    protected List<Serializable> mCgiList;
    /**
     * Both values come from Config in init and stay zero before it; a zero cache max would make
     * every record trigger a send.
     */
    private int mRealReportFrequency = 0;
    private int mRealReportMAX = 0;
    /**
     * Attempt counter for the current batch: it starts at 1 and doReportCgiOnce increments it
     * before each send. With repeated failures it goes 1→2, 2→3 and 3→4, giving three sends. The
     * next doReportWithRetry sees 4 > 3, saves the list and resets it to 1.
     */
    private int reportTimes = 1;

    private boolean reportSucc = false;

    public HaboReportModule() {
        name = "report";
    }

    /**
     * Writes the key once and folds the rest of the values into the same encoded value, each with
     * a leading comma. For key "k" and {"a","b"} it appends "k=a%2Cb&". An empty array appends
     * only "&".
     */
    private static void appendStringArray(StringBuilder sb, String key, String[] value) {
        for (int i = 0; i < value.length; i++) {
            if (i == 0) {
                sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value[i]));
            } else {
                sb.append(URLEncoder.encode("," + value[i]));
            }
        }
        sb.append("&");
    }

    /**
     * Shared by the threshold path and both failure callbacks. It either sends again or, once the
     * limit is passed, moves the in-memory records to the table so they can be reloaded by
     * prepareCgiData later.
     */
    private void doReportWithRetry() {
        if (reportTimes > 3) {
            Logger.d(TAG, "reportTimes more, save");
            ReportTableModel.saveReportItemToDB(REPORT_CGI, mCgiList);
            mCgiList.clear();
            reportTimes = 1;
        } else {
            doReportCgiOnce();
        }
    }

    /**
     * Encodes only String and String[] values; entries of any other type are skipped. A null or
     * empty bundle gives "". For {a:"1", b:"x y"} the result is "a=1&b=x+y", with pairs in keySet
     * order.
     */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Object parameter;
        String parameterName;
        for (String key : parameters.keySet()) {
            parameterName = key;
            parameter = parameters.get(parameterName);

            if (parameter instanceof String) {
                sb.append(URLEncoder.encode(parameterName)).append("=")
                        .append(URLEncoder.encode(parameters.getString(parameterName)))
                        .append("&");
                continue;
            }
            if (parameter instanceof String[]) {
                appendStringArray(sb, parameterName, (String[]) parameter);
            }
        }
        if (sb.length() == 0) {
            return "";
        }
        // Each entry ends with "&", so only the last separator is removed here.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private void reportCgi(String command, long startTime, long reqSize, long rspSize,
            int responseCode, String detail, boolean timely) {
        if (YSDKSystem.getInstance().isDebug()) {
            Logger.d(TAG, "-->reportCgi, command: " + command +
                    " | startTime: " + startTime +
                    " | reqSize:" + reqSize +
                    " | rspSize: " + rspSize +
                    " | responseCode: " + responseCode +
                    " | detail: " + detail);
        }

        // availableFrequency always runs first and draws from mRand, but a timely record is posted
        // whatever the draw returns.
        if (this.availableFrequency(responseCode) || timely) {
            ReportParaClass repClass = new ReportParaClass();
            repClass.command = command;
            repClass.startTime = startTime;
            repClass.reqSize = reqSize;
            repClass.rspSize = rspSize;
            repClass.resultCode = responseCode;
            repClass.detail = detail;
            repClass.timely = timely;

            Message msg = new Message();
            msg.what = MSG_REPORT_CGI;
            msg.obj = repClass;

            // Requires init to have created mBgHandler; the record is then processed on the
            // background thread, not the caller's.
            mBgHandler.sendMessage(msg);
        }
    }

    private void reportCgiAsync(ReportParaClass repClass) {
        // The cost is measured when the message is handled, so it includes any time the message
        // waited in the background queue.
        long costTime = System.currentTimeMillis() - repClass.startTime;
        Bundle data = new Bundle();

        String apn = APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext());
        data.putString("apn", apn);
        data.putString("appid", APP_ID_FOR_YSDK);

        data.putString("commandid", repClass.command);
        data.putString("detail",repClass.detail);

        StringBuilder sb = new StringBuilder();
        // Produces "network=<apn>&sdcard=<1 if external storage is mounted, else 0>&wifi=<network
        // name>". prepareCgiData later prefixes current device info to this string.
        sb.append("network=").append(apn).append('&');
        sb.append("sdcard=").append(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? 1 : 0).append('&');
        sb.append("wifi=").append(APNUtil.getNetWorkName(YSDKSystem.getInstance().getApplicationContext()));

        data.putString("deviceinfo", sb.toString());
        data.putString("frequency", 1 + "");
        data.putString("reqsize", repClass.reqSize + "");
        data.putString("resultcode", repClass.resultCode + "");
        data.putString("rspsize", repClass.rspSize + "");
        data.putString("tmcost", costTime + "");
        data.putString("touin", "1000");

        BaseData baseData = new BaseData(data);
        // The record is added before the size check, so with a max of 5 the fifth record makes
        // dataSize 5 and triggers a send.
        mCgiList.add(baseData);
        int dataSize = mCgiList.size();
        Logger.d(TAG, "dataSize:" + dataSize);
        if (availableCount(dataSize)
                || repClass.timely) {
            doReportWithRetry();
        }
    }

    protected boolean availableCount(int dataSize) {

        int maxCount = mRealReportMAX;

        Logger.d(TAG, "-->availableCount, "
                + "| dataSize: " + dataSize
                + " | maxcount: " + maxCount);

        return dataSize >= maxCount;
    }

    protected boolean availableFrequency(int result) {
        Log.d(TAG, "-->availableFrequency, result: " + result);
        int frequency = getFrequency(result);
        // nextInt(100) yields 0–99. A frequency of 100 always passes, 0 never does, and 30 passes
        // about three times in ten.
        boolean available = mRand.nextInt(100) < frequency;

        Log.d(TAG, "-->availableFrequency, result: " + available
                + " | frequency: " + frequency);
        return available;
    }

    protected void doReportCgiOnce() {
        Logger.d(TAG, "reportTimes:" + reportTimes);
        try {
            // The count rises before the data is built, so an attempt counts even when
            // prepareCgiData returns null or an exception is caught below.
            reportTimes++;
            Bundle params = prepareCgiData();
            if (params != null) {
                byte[] data = YSDKTextUtils.getBytesUTF8(encodeUrl(params));

                // The request's own success and failure hooks are empty. The outcome reaches
                // ReportHttpRequestHandler through mHttpResponseHandler, which decides whether to
                // clear, retry or save.
                HttpRequest httpRequest = new HttpRequest(null) {
                    @Override
                    public String getOriginHostName() {
                        return "wspeed.qq.com";
                    }

                    @Override
                    protected void onRequestFailure(int statusCode, String error) {

                    }

                    @Override
                    protected String getUrl() {
                        // The endpoint can be overridden by the config key; URL_REPORT_CGI is the
                        // default.
                        return Config.readConfig("YSDK_REPORT_CGI_URL", URL_REPORT_CGI);
                    }

                    @Override
                    protected void onRequestSuccess(int statusCode, SafeJSONObject response) {

                    }
                };
                httpRequest.data = data;
                httpRequest.mHttpResponseHandler = new ReportHttpRequestHandler();
                YSDKServer.getInstance().doRequest(httpRequest);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    protected int getFrequency(int result) {
        // Only result 0 uses the configured success rate; any other code uses
        // REPORT_FREQUENCY_FAILED, which is 100, so every failure passes sampling.
        return result == 0 ? mRealReportFrequency : REPORT_FREQUENCY_FAILED;
    }

    /**
     * Creates the random source, the synchronized list and the background thread and handler, then
     * reads the success sampling rate and cache size from Config, falling back to the class
     * defaults.
     */
    @Override
    public void init() {
        Logger.d(TAG, "HaboReportModule init start");
        mRand = new Random();
        mCgiList = Collections.synchronizedList(new ArrayList<>());
        mHandlerThread = new HandlerThread("YSDK_TEMP");
        mHandlerThread.start();
        mBgHandler = new HandlerInBG(mHandlerThread.getLooper());

        mRealReportFrequency = Config.readConfig("YSDK_REPORT_FREQUENCY_SUCCESS",
                REPORT_FREQUENCY_SUCCESS);
        mRealReportMAX = Config.readConfig("YSDK_REPORT_CACHE_MAX", REPORT_MAX);
        Logger.d(TAG, "HaboReportModule init end");
    }

    /**
     * The appid comes from the first in-memory item before a non-empty list from the table replaces
     * the in-memory items. Returns null if the list is empty, its first item is null, or building
     * the bundle throws.
     */
    protected Bundle prepareCgiData() {
        Bundle data = null;
        if (mCgiList.size() == 0) {
            return null;
        }

        BaseData tempData = (BaseData) mCgiList.get(0);
        if (tempData == null) {
            Logger.d(TAG, "-->prepareCgiData, the 0th cgireportitem is null.");
            return null;
        } else {
            // 获取本次上报数据的appid
            String thisAppKey = tempData.attrs.get("appid");

            // A non-empty list from the table replaces the in-memory records, so the batch is then
            // the stored items rather than the ones just collected.
            List<Serializable> attrList = ReportTableModel.getReportItemFromDB(
                    REPORT_CGI);

            if (attrList != null && !attrList.isEmpty()) {
                mCgiList.clear();
                mCgiList.addAll(attrList);
            }

            Logger.d(TAG, "-->prepareCgiData, mCgiList size: " + mCgiList.size());
            if (mCgiList.size() == 0) {
                return null;
            } else {
                data = new Bundle();
                try {
                    data.putString("appid", thisAppKey);
                    data.putString("releaseversion", SDK_HEADER
                            + YSDKSystem.getInstance().getVersion()); // SDK大版本号
                    data.putString("device", Build.DEVICE);
                    data.putString("qua", SDK_HEADER
                            + YSDKSystem.getInstance().getVersion());

                    // Lists the attribute order that the numeric suffixes follow: item i writes
                    // apn as "i_1" through deviceinfo as "i_10", so item 0's commandid goes to
                    // "0_3".
                    data.putString("key", "apn,frequency,commandid,resultcode,tmcost,reqsize,"
                            + "rspsize,detail,touin,deviceinfo");

                    // Each item is cast to BaseData; any other item type throws here and the catch
                    // returns null, so nothing is sent.
                    for (int i = 0; i < mCgiList.size(); i++) {
                        BaseData thisData = (BaseData) mCgiList.get(i);
                        data.putString(i + "_1", thisData.attrs.get("apn"));
                        data.putString(i + "_2", thisData.attrs.get("frequency"));
                        data.putString(i + "_3", thisData.attrs.get("commandid"));
                        data.putString(i + "_4", thisData.attrs.get("resultcode"));
                        data.putString(i + "_5", thisData.attrs.get("tmcost"));
                        data.putString(i + "_6", thisData.attrs.get("reqsize"));
                        data.putString(i + "_7", thisData.attrs.get("rspsize"));
                        data.putString(i + "_8", thisData.attrs.get("detail"));
                        data.putString(i + "_9", thisData.attrs.get("touin"));

                        // Current device info is joined with '&' to the network, storage and wifi
                        // string captured when the record was made.
                        String deviceinfo = DeviceUtils.getDeviceinfoForCgiReport(YSDKSystem
                                .getInstance().getApplicationContext())
                                + "&" + thisData.attrs.get("deviceinfo");
                        data.putString(i + "_10", deviceinfo); // 设备信息

                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    return null;
                }
            }
        }

        return data;
    }

    private void retryReport() {

    }

    private void startReport() {

    }

    /**
     * Runs on mHandlerThread's looper, so record building and the sends it starts happen one at a
     * time on that thread.
     */
    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPORT_CGI:
                    // A missing or wrong-typed payload is logged and dropped rather than cast.
                    if (msg.obj == null || (!(msg.obj instanceof ReportParaClass))) {
                        Logger.w(TAG, "doReportCgi para is bad");
                        break;
                    }
                    try {
                        Logger.d(TAG, "doReportCgi");
                        ReportParaClass repClass = (ReportParaClass) msg.obj;
                        reportCgiAsync(repClass);
                    } catch (Exception e) {
                        // Errors are passed to StatHelper instead of propagating, so one bad
                        // record does not end handling of later messages.
                        StatHelper.reportStatError(null, e);
                    }
                    break;
                case MSG_REPORT_HTTP:
                    doReportCgiOnce();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes an empty detail and timely true, so each call posts a record and each processed
     * record tries a send.
     */
    @Override
    public void reportCgiRealTime(String command, long startTime, long reqSize, long rspSize,
            int responseCode) {
        reportCgi(command, startTime, reqSize, rspSize, responseCode, "", true);
    }

    /**
     * Carries one record's values from the calling thread to the background handler; reportCgi
     * overwrites every default.
     */
    private class ReportParaClass {

        public String command = "";
        public long startTime = 0;
        public long reqSize = 0;
        public long rspSize = 0;
        public int resultCode = 0;
        public String detail = "";
        public boolean timely = true;
    }

    private class ReportHttpRequestHandler extends HTTPRequestHandler {

        @Override
        public void onFailure(int statusCode, String error) {

            Logger.d(TAG, "fail:" + statusCode + ";error:" + error);
            doReportWithRetry();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            // Only HTTP 200 counts as delivered; any other status that reaches onSuccess is
            // retried like a failure.
            if (HttpURLConnection.HTTP_OK == statusCode) {
                Logger.d(TAG, "succ:" + statusCode);
                // The table is cleared as well as the list, because a batch can consist of items
                // loaded from the table.
                ReportTableModel.clearReportItem(REPORT_CGI);
                mCgiList.clear();
                reportTimes = 1;
            } else {
                Logger.d(TAG, "succ:" + statusCode);
                doReportWithRetry();
            }
        }
    }
}
