/*
 * Stand-in for the QQ sign-in library (not the real library): it plays the QQ app on the sign-in
 * page. login() answers, on the main thread, as QQ does once the user agrees: an open id derived
 * from the app id, and fresh access and pay tokens.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.MessageDigest;

public class Tencent {
    private static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 3600;

    /** What the user does on the sign-in page; only test code sets false (the user cancels). */
    public static volatile boolean sUserAgrees = true;

    private static Tencent sInstance;

    private final String mAppId;
    private String mOpenId = "";
    private String mAccessToken = "";

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.mAppId.equals(appId)) {
            sInstance = new Tencent(appId);
        }
        return sInstance;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final boolean agrees = sUserAgrees;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!agrees) {
                    listener.onCancel();
                    return;
                }
                try {
                    long now = System.currentTimeMillis();
                    String openId = digest("openid:" + mAppId);
                    JSONObject answer = new JSONObject();
                    answer.put("ret", 0);
                    answer.put("openid", openId);
                    answer.put("access_token", digest("atk:" + mAppId + ":" + openId + ":" + now));
                    answer.put("pay_token", digest("ptk:" + mAppId + ":" + openId + ":" + now));
                    answer.put("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
                    answer.put("pf", "openmobile_android");
                    answer.put("pfkey", digest("pfkey:" + openId).toLowerCase());
                    setOpenId(openId);
                    setAccessToken(answer.getString("access_token"), answer.getString("expires_in"));
                    listener.onComplete(answer);
                } catch (Exception e) {
                    listener.onError(new UiError(-6, "sign-in failed", String.valueOf(e)));
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        mOpenId = "";
        mAccessToken = "";
    }

    public void setOpenId(String openId) {
        mOpenId = openId == null ? "" : openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken == null ? "" : accessToken;
    }

    private static String digest(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
