/*
 * A lazily created singleton facade for statistics. Instance methods look up the module registered
 * as "stat" through ModuleManager and forward to it when it implements StatInterface; otherwise
 * they do nothing or return defaults. Static helpers read device values (QImei, serial number,
 * whether YYBUtils reports installed info) and turn exceptions into an empty or "0" result instead
 * of throwing.
 */
package com.tencent.ysdk.shell.module.stat;

import android.os.Build;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.apk.YYBUtils;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.Map;

@YSDKSupportVersion("1.0.0")
public class StatApi {

    /**
     * volatile is needed for the double-checked locking below, so that other threads see a fully
     * constructed instance.
     */
    private volatile static StatApi instance;
    private StatInterface statInterfaceImp;

    private StatApi() {

    }

    /**
     * The unsynchronized check avoids locking once the instance exists. The second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static StatApi getInstance() {
        if (instance == null) {
            synchronized (StatApi.class) {
                if (instance == null) {
                    instance = new StatApi();
                }
            }
        }
        return instance;
    }

    /**
     * The module is cached only once it has been found. Until then every call repeats the lookup,
     * so calls made before the module is registered simply get null.
     */
    private StatInterface getOrLoadStatInnerInterface() {
        if (statInterfaceImp != null) {
            return statInterfaceImp;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("stat");
            if (module instanceof StatInterface) {
                statInterfaceImp = (StatInterface) module;
            }
        }

        return statInterfaceImp;
    }

    /**
     * 获取QImei
     */
    public static String getQImei() {
        String qImei = "";
        try {
            qImei = DeviceUtils.getQImei();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return qImei;
    }

    /**
     * 获取序列号
     */
    public static String getSN() {
        String sn = "";
        try {
            sn = Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sn;
    }

    /**
     * 获取玩家是否已安装应用宝
     */
    public static String getYYBInstallState() {
        String yybInstallState = "";
        try {
            // Non-null install info gives "1" and null gives "0". Any Throwable is reported
            // through StatHelper and also gives "0".
            if (null != YYBUtils.getInstalledYYBInfo()) {
                yybInstallState = String.valueOf(1);
            } else {
                yybInstallState = String.valueOf(0);
            }
        } catch (Throwable ex) {
            StatHelper.reportStatError(null, ex);
            yybInstallState = String.valueOf(0);
        }
        return yybInstallState;
    }

    /**
     * imei
     */
    public String getIMEI() {
        String imei = "";
        StatInterface statInterface = getOrLoadStatInnerInterface();
        if (statInterface != null) {
            imei = statInterface.getIMEI();
        }
        // Any value ckIsEmpty treats as empty becomes "", so callers always get a string back.
        if (YSDKTextUtils.ckIsEmpty(imei)) {
            imei = "";
        }
        return imei;
    }

    /**
     * 上报打点数据
     *
     * @param eventName  事件名称
     * @param properties 事件参数
     * @param sync       是否同步判断，true/false
     */
    public void reportEvent(String eventName, Map<String, String> properties, boolean sync) {
        StatInterface statInterface = getOrLoadStatInnerInterface();
        if (statInterface != null) {
            statInterface.reportEvent(eventName, properties, sync);
        }
    }

    /**
     * 上报打点数据(有重载方法，比如加耗时等参数)
     *
     * @param eventName  事件名称
     * @param success    事件结果
     * @param costMs     事件耗时
     * @param timeStamp  事件时间
     * @param properties 事件参数
     * @param urlParams  url格式的参数，需要拼到url尾部
     * @param sync       是否进行同步上报（原通道）
     * @return 返回是否上报成功
     */
    public boolean reportEvent(String eventName, boolean success, long costMs,
            long timeStamp, Map<String, String> properties, Map<String, String> urlParams,
            boolean sync) {
        StatInterface statInterface = getOrLoadStatInnerInterface();
        if (statInterface != null) {
            return statInterface.reportEvent(eventName, success, costMs, timeStamp, properties,
                    urlParams, sync);
        }
        // Returns false when no stat module is available, the same as a failed report.
        return false;
    }

    /**
     * 开关 Beacon 日志上报策略
     *
     * @param closed 是否关闭 Beacon 实时上报日志
     */
    public void switchBeaconStrategy(boolean closed) {
        StatInterface statInterface = getOrLoadStatInnerInterface();
        if (statInterface != null) {
            statInterface.switchBeaconStrategy(closed);
        }
    }
}
