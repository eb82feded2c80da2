/*
 * Sends the login-scene message list request and relays each returned message to the listener. The
 * server callback only checks ret and then posts the delivery to a handler on the UI looper, so
 * the listener runs on the UI looper whatever thread the response arrives on. The after-pay source
 * is handed this object at construction and is kept for the whole life of this data source.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.os.Handler;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;

/**
 * Where the message box gets its messages: the login scene asked here, the after-pay scenes
 * through DataSourceAfterPay. Every message reaches mOnNewDataListener on the UI looper.
 */
public class MsgBoxDataSource {
    private static final String TAG = "YSDK MSGBOX";

    public interface OnNewDataListener {
        void onNewData(MsgItem msgItem);
    }

    public OnNewDataListener mOnNewDataListener;
    private final DataSourceAfterPay mDataSourceAfterPay;
    private final Handler mUiHandler;

    public MsgBoxDataSource(OnNewDataListener listener) {
        mOnNewDataListener = listener;
        mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_UI));
        // It is handed this object, whose listener and UI handler are already set by this point.
        mDataSourceAfterPay = new DataSourceAfterPay(this);
    }

    public void requestLoginMsg(UserLoginRet loginRet) {
        // Guest logins send the pay token; every other platform sends the access token.
        String token = ePlatform.Guest.val() == loginRet.platform ? loginRet.getPayToken() : loginRet.getAccessToken();
        GetMsgListRequest request = new GetMsgListRequest(GetMsgListRequest.SCENE.login,
                ePlatform.getEnum(loginRet.platform), loginRet.open_id, token, "",
                new HttpResponseHandler<GetMsgListResponse>() {
                    @Override
                    public void onResponse(final GetMsgListResponse response) {
                        // A failed reply is only logged, and nothing reaches the listener.
                        if (response.ret != 0) {
                            Logger.w(TAG, "login msg: " + response);
                            return;
                        }
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // One onNewData call is made per entry of msgList, all inside a
                                // single posted task.
                                for (MsgItem item : response.msgList.values()) {
                                    mOnNewDataListener.onNewData(item);
                                }
                            }
                        });
                    }
                });
        YSDKServer.getInstance().doRequest(request);
    }
}
