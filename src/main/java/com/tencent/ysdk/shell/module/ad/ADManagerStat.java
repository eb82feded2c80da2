/*
 * Reports ad events to the stat helper, tagging each with device info, the current time, and the
 * open platform and open ID from the current login record.
 */
package com.tencent.ysdk.shell.module.ad;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告上报类
 * */
public class ADManagerStat {
    // 广告展示相关
    public static final String PARAM_AD_ACTION_URL = "ACTION_URL";
    public static final String PARAM_AD_IMAGE_URL = "IMAGE_URL";

    // 上报事件类型
    public static final String EVENT_AD_SHOW = "YSDK_AD_SHOW_AD";
    public static final String EVENT_AD_CACHE = "YSDK_AD_CACHE_AD";
    public static final String EVENT_AD_CLICK = "YSDK_AD_CLICK_AD";
    public static final String EVENT_AD_JUMP = "YSDK_AD_JUMP_OVER_AD";

    /**
     * 统一上报方法
     */
    public static void reportADEvent(String event, int flag, String extendInfo,
                                     int openPlatId, String openId, Map<String, String> params) {
        // A null map becomes an empty one, so the stat helper always receives a map.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        StatHelper.reportApiEventWithDeviceInfo(event, flag, extendInfo,
                openPlatId, openId, params, System.currentTimeMillis(), true);
    }

    // 使用当前登录记录的通用上报方法
    public static void reportADBasicEvent(String event, int flag,
                                            String extendInfo, Map<String, String> params) {
        // Platform and open ID come from UserApi's login record as it stands at the moment of the
        // call.
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        reportADEvent(event, flag, extendInfo, userLoginRet.platform, userLoginRet.open_id,
                params);
    }
}
