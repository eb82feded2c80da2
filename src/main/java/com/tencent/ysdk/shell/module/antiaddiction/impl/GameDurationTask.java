package com.tencent.ysdk.shell.module.antiaddiction.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.YSDKTask;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Counts the seconds played since the game started or came back to the front, and every five
 * minutes sends them to judgeTiming as a heartbeat (factType 12). The replies go to the handler
 * the module gave, so their instructions reach the game.
 */
public class GameDurationTask extends YSDKTask {
    private static final String TAG = "YSDK.GameDurationTask";
    public static final String TASK_NAME = "YSDKGameDuration";
    private static final long PERIOD_MS = 5 * 60 * 1000L;
    private static final int FACT_TYPE_HEARTBEAT = 12;

    private final HttpResponseHandler<JudgeTimingResponse> mResponseHandler;
    private final boolean mIsVisitor;
    private final long mStartTime;

    public GameDurationTask(HttpResponseHandler<JudgeTimingResponse> responseHandler, boolean isVisitor) {
        mResponseHandler = responseHandler;
        mIsVisitor = isVisitor;
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Seconds played since this task was created.
     */
    public int getDuration() {
        return (int) ((System.currentTimeMillis() - mStartTime) / 1000);
    }

    @Override
    public String getName() {
        return TASK_NAME;
    }

    @Override
    public long getPeriod() {
        return PERIOD_MS;
    }

    @Override
    public void run() {
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
        requestParam.factType = FACT_TYPE_HEARTBEAT;
        requestParam.platform = ePlatform.getEnum(loginRecord.platform);
        requestParam.openId = loginRecord.open_id;
        requestParam.duration = getDuration();
        requestParam.visitorSwitch = mIsVisitor ? 1 : 0;
        Logger.d(TAG, "heartbeat duration " + requestParam.duration);
        YSDKServer.getInstance().doRequest(new JudgeTimingRequest(requestParam, mResponseHandler));
    }
}
