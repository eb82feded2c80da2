/*
 * Sends icon and floating-menu events to StatHelper with the platform and open id of the current
 * login record. Page events are built through IconEventParams. Their page type, page id and
 * page-view id are copied into a fresh map, then go through reportIconEvent, the common path that
 * also stamps the current time.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.stat.StatConstants.EventType;
import com.tencent.ysdk.shell.module.stat.StatConstants.PageType;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports icon and floating-menu events for the logged-in user.
 */
public class IconModuleStat {
    private static final String PARAM_PAGE_TYPE = "pageType";
    private static final String PARAM_PAGE_ID = "pageId";
    private static final String PARAM_PV_ID = "pvId";

    private IconModuleStat() {
    }

    public static void reportIconEvent(String eventName, int flag, String retDetail, Map<String, String> params,
                                       EventType eventType, String eventTarget) {
        // Platform and open id come from the login record as it stands when the event is sent, not
        // from when the event happened.
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // A null params map becomes an empty one. A given map is passed on to StatHelper as it is,
        // not copied.
        Map<String, String> map = params == null ? new HashMap<String, String>() : params;
        // The event time is read here, so it is the moment of reporting.
        StatHelper.reportEventData(eventName, flag, retDetail, loginRet.platform, loginRet.open_id, map,
                System.currentTimeMillis(), true, eventType, eventTarget);
    }

    /** An event on a page; the page type, id and page-view id travel with the event's values. */
    public static void reportIconPageEvent(IconEventParams params) {
        Map<String, String> map = new HashMap<String, String>();
        // A missing page type is sent as an empty value. Otherwise the enum constant's name is
        // sent; for example, a constant X is sent as "X".
        map.put(PARAM_PAGE_TYPE, params.mPageType == null ? "" : params.mPageType.name());
        map.put(PARAM_PAGE_ID, params.mPageId);
        map.put(PARAM_PV_ID, params.mPvId);
        reportIconEvent(params.mEventName, params.mFlag, params.mRetDetail, map, params.mEventType,
                params.mEventTarget);
    }

    /**
     * Mutable holder for one page event. Any field left unset keeps its default: empty strings,
     * flag 0, no page type, and EventType.Default.
     */
    public static class IconEventParams {
        private String mEventName = "";
        private int mFlag;
        private String mRetDetail = "";
        private PageType mPageType;
        private String mPageId = "";
        private String mPvId = "";
        private EventType mEventType = EventType.Default;
        private String mEventTarget = "";

        public void setEventName(String eventName) {
            mEventName = eventName;
        }

        public void setFlag(int flag) {
            mFlag = flag;
        }

        public void setRetDetail(String retDetail) {
            mRetDetail = retDetail;
        }

        public void setPageType(PageType pageType) {
            mPageType = pageType;
        }

        public void setPageId(String pageId) {
            mPageId = pageId;
        }

        public void setPvId(String pvId) {
            mPvId = pvId;
        }

        public void setEventType(EventType eventType) {
            mEventType = eventType;
        }

        public void setEventTarget(String eventTarget) {
            mEventTarget = eventTarget;
        }
    }
}
