/*
 * Fetches one ad config from the server and shows it as a floating window after a later successful
 * login. initAD sends the request, and a valid response replaces the stored ADInfo. On the first
 * valid response it also creates an ADLoginListener, which registers itself with UserApi. On a
 * successful login of type 0 the listener queues a command whose execute posts showAD to the
 * activity's UI thread. showAD displays the ad only inside its start and end times and reports
 * either a show or a cache event, so the response must arrive before the login for anything to
 * appear.
 */
package com.tencent.ysdk.shell.module.ad;

import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.floatingwindow.IShowFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.ad.request.ADInfo;
import com.tencent.ysdk.shell.module.ad.request.GetADInfoRequest;
import com.tencent.ysdk.shell.module.ad.request.GetADinfoResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Map;

public class ADManager {
    private static final String TAG = "AD_Module";
    /**
     * Latest ADInfo that had both an action and a picture URL; it is null until such a response
     * arrives and is replaced by each later valid one.
     */
    private ADInfo info;
    /**
     * Created at most once, so repeated initAD calls never register more than one login listener.
     */
    private ADLoginListener adLoginListener;

    private static ADManager instance;

    private ADManager() {

    }

    public static synchronized ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    /**
     * 调用接口，获取后台相关的配置信息
     */
    public void initAD() {
        Logger.d(TAG, "load ADinfo ");

        GetADInfoRequest req = new GetADInfoRequest(
                new HttpResponseHandler<GetADinfoResponse>() {

                    @Override
                    public void onResponse(GetADinfoResponse response) {
                        Logger.d(response.toString());
                        // A nonzero ret, including one built from a failed request, leaves any
                        // earlier info in place.
                        if (response.ret == 0) {
                            ADInfo info = response.adInfo;
                            // Both fields are required because ADView is built from exactly these
                            // two, and the response may carry an ADInfo with empty fields when its
                            // data was absent or malformed.
                            if (info != null && !TextUtils.isEmpty(info.getAction()) && !TextUtils.isEmpty(info.getPicUrl())) {
                                ADManager.this.info = info;
                                if (adLoginListener == null) {
                                    adLoginListener = new ADLoginListener();
                                }
                            } else {
                                Logger.e(TAG, "load ad get null response, can't show ad");
                            }
                        } else {
                            Logger.w(TAG, "load ad get bad response, don't show ad");
                        }
                    }

                }

        );

        YSDKServer.getInstance().doRequest(req);
    }


    /**
     * 用户进游戏时候显示
     */
    public void showAD() {
        if (info == null || TextUtils.isEmpty(info.getPicUrl()) || TextUtils.isEmpty(info.getAction())) {
            Logger.e(TAG, "ADinfo not find");
            return;
        }

        long millTime = System.currentTimeMillis();
        // Both bounds are exclusive and compared in milliseconds: with start 1000 and end 2000, a
        // time of 1500 shows the ad, while 2000 only reports a cache event.
        if (millTime > info.getStartTime() && millTime < info.getEndTime()) {
            ADView adView = new ADView(info.getPicUrl(), info.getAction());
            adView.show();

            Map<String, String> map = new HashMap<String, String>();
            map.put(ADManagerStat.PARAM_AD_ACTION_URL, info.getAction());
            map.put(ADManagerStat.PARAM_AD_IMAGE_URL, info.getPicUrl());
            ADManagerStat.reportADBasicEvent(ADManagerStat.EVENT_AD_SHOW, 0, "", map);
            Logger.d(TAG, "show ADinfo ");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put(ADManagerStat.PARAM_AD_ACTION_URL, info.getAction());
            map.put(ADManagerStat.PARAM_AD_IMAGE_URL, info.getPicUrl());
            ADManagerStat.reportADBasicEvent(ADManagerStat.EVENT_AD_CACHE, 0, "", map);
            Logger.d(TAG, "cache ADinfo ");
        }
    }


    /**
     * showAD creates a view, so it is posted to the current activity's UI thread rather than run
     * on whatever thread executes the command.
     */
    private void showADOnUiThread() {
        YSDKSystem.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAD();
            }
        });
    }


    class ADLoginListener implements UserInnerLoginListener {

        /**
         * Registration happens here, so constructing the listener is enough to start receiving
         * login notifications.
         */
        ADLoginListener() {
            UserApi.setUserInnerLoginListener(this);
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret != null) {
                // Only a result with both ret and flag at 0 counts as success; anything else is
                // logged and ignored.
                if (ret.ret == 0 && ret.flag == 0) {
                    Logger.d(TAG, "ADinfo login Type" + ret.getLoginType());
                    // Logins of any other type are accepted without queueing the ad.
                    if(ret.getLoginType()==0){
                        IShowFloatingWindowCommand cmd = new IShowFloatingWindowCommand() {
                            @Override
                            public void execute() {
                                showADOnUiThread();
                            }

                            @Override
                            public int getFloatingWindowType() {
                                return 3;
                            }
                        };
                        // The manager decides when execute runs, and showAD checks info and the
                        // time window again at that moment.
                        FloatingWindowManager.getInstance().addCommand(cmd);
                    }

                } else {
                    Logger.e(TAG, "ADinfo login Fail");
                }
            }
        }
    }
}
