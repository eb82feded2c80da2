/*
 * Each public method copies the caller's map at once and wraps the real work in a Runnable for
 * DelayReportManager. The caller may therefore change its map after the call, and the work may run
 * later on whichever thread calls report. When a task runs, it fills its copy with
 * StatCommonParam's fields and calls StatApi.reportEvent with success meaning ret == 0 and cost
 * -1. Failures become a YSDK_Stat_Error event through reportStatError, whose thread-local flag
 * stops an error report from reporting its own failure.
 */
package com.tencent.ysdk.shell.module.stat;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatConstants.EventType;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the SDK's own events (result, message, user, sequence and plugin fields added to the
 * caller's parameters) and hands them to StatApi. Reports made before the SDK init are kept by
 * DelayReportManager until it sends them. Nothing here throws to the caller.
 */
public class StatHelper {
    private static final String TAG = "YSDK_StatHelper";
    private static final String EVENT_STAT_ERROR = "YSDK_Stat_Error";

    /** Set while an error report is built, so a failure inside it is not reported again. */
    private static final ThreadLocal<Boolean> sInErrorReport = new ThreadLocal<Boolean>();

    /** Reports for the current login (its platform and openid). */
    public static void reportApiEventWithDeviceInfo(String eventName, int ret, String msg,
            Map<String, String> params) {
        // Stamps the event with the time of the call and asks for synchronous sending.
        reportApiEventWithDeviceInfo(eventName, ret, msg, params, System.currentTimeMillis(), true);
    }

    /** Reports for the current login (its platform and openid). */
    public static void reportApiEventWithDeviceInfo(final String eventName, final int ret,
            final String msg, Map<String, String> params, final long time, final boolean sync) {
        final Map<String, String> copy = copyOf(params);
        DelayReportManager.getInstance().reportOrDelay(new Runnable() {
            @Override
            public void run() {
                // The login record is read when the task runs, not when it was queued, so a
                // delayed report carries the user logged in at that later moment.
                UserLoginRet record = UserApi.getInstance().getLoginRecord();
                sendApiEvent(eventName, ret, msg, record.platform, record.open_id, copy, time, sync);
            }
        });
    }

    public static void reportApiEventWithDeviceInfo(final String eventName, final int ret,
            final String msg, final int platform, final String openId, Map<String, String> params,
            final long time, final boolean sync) {
        // Here platform and openid come from the caller, so a delayed report keeps the user given
        // at call time.
        final Map<String, String> copy = copyOf(params);
        DelayReportManager.getInstance().reportOrDelay(new Runnable() {
            @Override
            public void run() {
                sendApiEvent(eventName, ret, msg, platform, openId, copy, time, sync);
            }
        });
    }

    /**
     * An event in the event-data form: the caller's parameters, with the event type and target,
     * travel flattened in "event_value".
     */
    public static void reportEventData(final String eventName, final int ret, final String msg,
            final int platform, final String openId, Map<String, String> params, final long time,
            final boolean sync, final EventType eventType, final String eventTarget) {
        final Map<String, String> copy = copyOf(params);
        DelayReportManager.getInstance().reportOrDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null eventType is sent as Default; these two keys overwrite any the caller
                    // put in params.
                    copy.put("event_type", eventType == null ? EventType.Default.name() : eventType.name());
                    copy.put("event_target", eventTarget);
                    // report starts empty, so the caller's fields reach it only through
                    // addEventLogParams, not as top-level keys as in sendApiEvent.
                    Map<String, String> report = new HashMap<String, String>();
                    StatCommonParam.addEventLogParams(report, eventName, time, ret, msg, platform, copy);
                    StatCommonParam.addUserLogParams(report, openId, platform);
                    addCommonParams(report);
                    StatApi.getInstance().reportEvent(eventName, ret == 0, -1, time, report, null, sync);
                } catch (Throwable e) {
                    reportStatError(null, e);
                }
            }
        });
    }

    /** Reports an error met inside the SDK, with the parameters gathered so far. Never throws. */
    public static void reportStatError(Map<String, String> params, final Throwable error) {
        // The flag is set only while an error-report task runs on this thread. An error raised
        // while reporting an error is therefore only logged, which prevents endless recursion.
        if (Boolean.TRUE.equals(sInErrorReport.get())) {
            Logger.e(TAG, "stat error while reporting an error: " + error);
            return;
        }
        // The outer catch keeps the no-throw promise when copying or queueing fails.
        try {
            final Map<String, String> copy = copyOf(params);
            DelayReportManager.getInstance().reportOrDelay(new Runnable() {
                @Override
                public void run() {
                    sInErrorReport.set(Boolean.TRUE);
                    try {
                        // For a null error, String.valueOf gives "null" and stackOf gives "".
                        copy.put("error_msg", String.valueOf(error));
                        copy.put("error_stack", stackOf(error));
                        StatCommonParam.addExceptionParam(copy);
                        StatApi.getInstance().reportEvent(EVENT_STAT_ERROR, false, -1,
                                System.currentTimeMillis(), copy, null, true);
                    } catch (Throwable e) {
                        Logger.e(TAG, "report stat error failed: " + e);
                    } finally {
                        // Clearing the flag in finally, even after a failure, lets later errors on
                        // this thread be reported again.
                        sInErrorReport.remove();
                    }
                }
            });
        } catch (Throwable e) {
            Logger.e(TAG, "report stat error failed: " + e);
        }
    }

    /**
     * Fills params in place; both callers pass their private copy, so the caller's original map is
     * untouched.
     */
    private static void sendApiEvent(String eventName, int ret, String msg, int platform,
            String openId, Map<String, String> params, long time, boolean sync) {
        try {
            StatCommonParam.addNormalParam(ret, msg, platform, openId, params);
            StatCommonParam.addUserLogParams(params, openId, platform);
            addCommonParams(params);
            StatApi.getInstance().reportEvent(eventName, ret == 0, -1, time, params, null, sync);
        } catch (Throwable e) {
            // The failure is reported without the params gathered so far.
            reportStatError(null, e);
        }
    }

    private static void addCommonParams(Map<String, String> params) {
        StatCommonParam.addBizId(params);
        StatCommonParam.addSequenceLogParams(params);
        StatCommonParam.addPluginParams(params);
        StatCommonParam.addLocationLogParams(params);
    }

    /**
     * Returns a new mutable map even for null input, so the tasks can always put into it.
     */
    private static Map<String, String> copyOf(Map<String, String> params) {
        Map<String, String> copy = new HashMap<String, String>();
        if (params != null) {
            copy.putAll(params);
        }
        return copy;
    }

    private static String stackOf(Throwable error) {
        if (error == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
