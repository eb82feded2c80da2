/*
 * Stand-in for the WX open library (not the real library). Its scan-code auth plays WX on the
 * user's phone: it draws a QR image for the signed request, then, on the main thread, the user
 * scans it and agrees (or cancels, as WXAPIFactory.sUserAgrees says), and an auth code derived
 * from the app id and the nonce comes back.
 */
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class DiffDevOAuthFactory {
    private static final int QR_SIZE = 21;
    private static IDiffDevOAuth sOAuth;

    private DiffDevOAuthFactory() {
    }

    public static synchronized IDiffDevOAuth getDiffDevOAuth() {
        if (sOAuth == null) {
            sOAuth = new ScanOAuth();
        }
        return sOAuth;
    }

    private static final class ScanOAuth implements IDiffDevOAuth {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private OAuthListener mListener;

        @Override
        public synchronized boolean auth(final String appId, String scope, final String noncestr,
                                         String timestamp, String signature, OAuthListener listener) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope) || TextUtils.isEmpty(noncestr)
                    || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(signature) || listener == null) {
                return false;
            }
            mListener = listener;
            final String content = appId + ":" + noncestr + ":" + signature;
            final boolean agrees = WXAPIFactory.sUserAgrees;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    OAuthListener l = take(false);
                    if (l == null) {
                        return;
                    }
                    // In this stub the image is pseudo-random black and white pixels seeded from
                    // the request, not a code anyone can scan, and scanned and finished follow at
                    // once with a locally made code, unlike WX's library, which gets the code from
                    // WX's servers and waits for a real scan.
                    l.onAuthGotQrcode(null, drawQr(content));
                    l.onQrcodeScanned();
                    take(true);
                    if (agrees) {
                        String code = Integer.toHexString(content.hashCode()) + Long.toHexString(System.nanoTime());
                        l.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, code);
                    } else {
                        l.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean stopAuth() {
            OAuthListener l = take(true);
            if (l != null) {
                l.onAuthFinish(OAuthErrCode.WechatAuth_Err_Auth_Stopped, null);
            }
            return true;
        }

        private synchronized OAuthListener take(boolean clear) {
            OAuthListener l = mListener;
            if (clear) {
                mListener = null;
            }
            return l;
        }

        private static byte[] drawQr(String content) {
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            int seed = content.hashCode();
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    seed = seed * 1103515245 + 12345;
                    bitmap.setPixel(x, y, ((seed >>> 16) & 1) == 0 ? Color.WHITE : Color.BLACK);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
    }
}
