/*
 * Takes login info from its launch intent, passes it to the free login singleton, brings the game
 * to the front and finishes in the same onCreate, so it never stays on screen.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

/**
 * Opened by the cloud-game host through tencentysdk&lt;package&gt;://?loginInfo=&lt;json&gt;: hands the
 * login info to the free login, brings the game to the front and closes.
 */
public class FreeLoginInfoActivity extends Activity {
    private static final String TAG = "YSDK_LOGIN_FREE";
    private static final String KEY_LOGIN_INFO = "loginInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent == null ? null : intent.getData();
        // The URI's loginInfo parameter wins; the same-named string extra is read only when the
        // URI lacks it.
        String info = data == null ? null : data.getQueryParameter(KEY_LOGIN_INFO);
        if (info == null && intent != null) {
            info = intent.getStringExtra(KEY_LOGIN_INFO);
        }
        Logger.d(TAG, "free login info received: " + (info != null));
        if (info != null) {
            FreeLoginUserApiImpl.getInstance().setLoginInfo(info);
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // REORDER_TO_FRONT lifts a running launcher activity forward instead of stacking a new
            // one; without a launch intent the activity just finishes.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launch);
        }
        finish();
    }
}
