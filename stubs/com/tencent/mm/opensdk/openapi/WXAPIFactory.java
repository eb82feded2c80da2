/*
 * Stand-in for the WX open library (not the real library). The handle it makes plays the WX app:
 * it is installed when the package com.tencent.mm is; an auth request is answered, once the user
 * agrees, with an auth code derived from the app id, sent back to the app's WX entry activity as
 * WX does.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    /** What the user does on the auth page; only test code sets false (the user cancels). */
    public static volatile boolean sUserAgrees = true;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static final class WXApi implements IWXAPI {
        private final Context mContext;
        private String mAppId;
        private int mCodeCount;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.transaction = auth.transaction;
            resp.state = auth.state;
            if (sUserAgrees) {
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = Integer.toHexString((mAppId + ":" + auth.state + ":" + (++mCodeCount)).hashCode())
                        + Long.toHexString(System.nanoTime());
            } else {
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            }
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            String pkg = mContext.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt(BaseResp.KEY_COMMAND, 0) != SendAuth.COMMAND) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
