package com.tencent.ysdk.shell.module.share.impl;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.share.request.GetSharePicRequest;
import com.tencent.ysdk.shell.module.share.request.GetSharePicResponse;

import java.io.File;

/**
 * Module "share": uploads the pictures to share and recognises WX's answer to a share.
 */
public class ShareModule extends Module {
    private static final String TAG = "YSDK_SHARE";
    /** WX puts the kind of its answer here; 2 answers a message sent to WX, which a share is. */
    private static final String WX_KEY_COMMAND_TYPE = "_wxapi_command_type";
    private static final int WX_COMMAND_SEND_MESSAGE = 2;
    private static final String WX_KEY_ERR_CODE = "_wxapi_baseresp_errcode";

    public ShareModule() {
        this.name = "share";
    }

    @Override
    public void init() {
        Logger.d(TAG, "share module init");
    }

    /** Uploads a picture for sharing; the handler gets the reply or the failure. */
    public void uploadSharePic(File image, ShareRet.ShareType type, boolean isScreenCapture,
                               HttpResponseHandler<GetSharePicResponse> handler) {
        YSDKServer.getInstance().doRequest(new GetSharePicRequest(image, type, isScreenCapture, handler));
    }

    /** True when the intent is WX's answer to a share; other intents are left to the caller. */
    public boolean checkWXCallBack(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getInt(WX_KEY_COMMAND_TYPE, 0) != WX_COMMAND_SEND_MESSAGE) {
            return false;
        }
        Logger.d(TAG, "wx share answer, errCode " + extras.getInt(WX_KEY_ERR_CODE, 0));
        return true;
    }
}
