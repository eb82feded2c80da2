/*
 * Public entry for sharing: every call looks up the module registered under the share name in
 * ModuleManager and forwards to it. When the lookup does not give a ShareModule, calls fail
 * quietly: checkWXCallBack returns false, and uploadSharePic does nothing, so its handler is never
 * called.
 */
package com.tencent.ysdk.shell.module.share;

import android.content.Intent;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.share.impl.ShareModule;
import com.tencent.ysdk.shell.module.share.request.GetSharePicResponse;

import java.io.File;

/**
 * The share API: forwards to module "share", which loads on first use.
 */
public class ShareApiImpl {
    private static final String TAG = "YSDK_SHARE";
    private static volatile ShareApiImpl sInstance;

    private ShareApiImpl() {
    }

    /**
     * Lazy singleton; the volatile field and the second null check under the lock keep it to one
     * instance across threads.
     */
    public static ShareApiImpl getInstance() {
        if (sInstance == null) {
            synchronized (ShareApiImpl.class) {
                if (sInstance == null) {
                    sInstance = new ShareApiImpl();
                }
            }
        }
        return sInstance;
    }

    private ShareModule getModule() {
        Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_SHARE);
        // instanceof is also false for null, so a missing module and one of another type both end
        // in the log line and null.
        if (module instanceof ShareModule) {
            return (ShareModule) module;
        }
        Logger.d(TAG, "share module is bad");
        return null;
    }

    /** True when the intent is WX's answer to a share. */
    public boolean checkWXCallBack(Intent intent) {
        ShareModule module = getModule();
        return module != null && module.checkWXCallBack(intent);
    }

    /** Uploads a picture for sharing; the handler gets the reply or the failure. */
    public void uploadSharePic(File image, ShareRet.ShareType type, boolean isScreenCapture,
                               HttpResponseHandler<GetSharePicResponse> handler) {
        ShareModule module = getModule();
        // With no module the handler gets no reply at all, neither success nor failure.
        if (module != null) {
            module.uploadSharePic(image, type, isScreenCapture, handler);
        }
    }
}
