/* Stand-in for the WX open library (not the real library): the app's handle on the WX app. */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to the WX app; false when WX is not installed. */
    boolean sendReq(BaseReq req);

    /** Passes WX's answer carried by the intent to the handler; false when it is not WX's intent. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
