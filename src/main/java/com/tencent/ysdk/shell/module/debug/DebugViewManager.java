/*
 * Singleton behind the debug overlay. It builds the floating icon and config views with the plugin
 * context and assembles a text summary of app and login state. It also copies text to the
 * clipboard and overrides the HTTP domain by writing or removing the "key_debug_http_domain"
 * preference. The WindowManager is kept in a static field; showDebugIconView refreshes it from the
 * given activity before showing the icon, and getWindowManager fills it from the current activity
 * only when it is unset.
 */
package com.tencent.ysdk.shell.module.debug;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;
import com.tencent.ysdk.shell.module.user.UserApi;

public class DebugViewManager {

    private static DebugViewManager mInstance;
    private DebugIconView mDebugIconView;
    private DebugConfigView mDebugConfigView;
    private static WindowManager mWindowManager;

    /**
     * 单例
     *
     * @return 单例对象
     */
    public static DebugViewManager getInstance() {
        if (mInstance == null) {
            synchronized (DebugViewManager.class) {
                if (mInstance == null) {
                    // The views are built from the plugin context, not an activity; activities are
                    // fetched separately whenever a system service is needed.
                    mInstance = new DebugViewManager(YSDKSystem.getInstance().getPluginContext());
                }
            }
        }
        return mInstance;
    }

    private DebugViewManager(Context context) {
        mDebugIconView = new DebugIconView(context);
        mDebugConfigView = new DebugConfigView(context); 
    }

    /**
     * 清空debug配置
     */
    public void clearConfig() {
        AppSharePreferenceMgr.remove("key_debug_http_domain");
    }

    /**
     * 隐藏debugIconView
     */
    public void closeDebugIconView() {
        mDebugIconView.closeDebugIconView();
    }

    /**
     * 获取debug信息
     *
     * @return 返回debug信息
     */
    public String getDebugInfo() {
        StringBuilder builder = new StringBuilder();
        // StringBuilder appends a null field as the text "null", so missing login data still
        // yields a complete summary.
        UserLoginRet ret = getLoginRecord();

        builder.append("pkgName: ").append(YSDKSystem.getInstance().getAppPkgName()).append("\n")
                .append("appid: ").append(YSDKSystem.getInstance().getQQAppId()).append("\n")
                .append("wx_appkey: ").append(YSDKSystem.getInstance().getWXAppId()).append("\n")
                .append("qimei: ").append(YSDKApi.getQImei()).append("\n")
                .append("openid: ").append(ret.open_id).append("\n")
                .append("pf: ").append(ret.pf).append("\n")
                .append("pfkey: ").append(ret.pf_key).append("\n")
                .append("防沉迷时长(秒，每5分钟刷新一次)：").append(AntiAddictionApi.getInstance().getGameDuration());

        return builder.toString();
    }

    public String getDomain() {
        return YSDKSystem.getInstance().getDomain();
    }

    UserLoginRet getLoginRecord() {
        return UserApi.getInstance().getLoginRecord();
    }

    public WindowManager getWindowManager() {
        // Lazily takes the service from YSDKSystem's current activity when showDebugIconView has
        // not already stored one.
        if (mWindowManager == null) {
            Activity activity = YSDKSystem.getInstance().getActivity();
            mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 复制内容到剪贴板
     *
     * @param text 内容
     */
    public void setClipBoard(String text) {
        Activity activity = YSDKSystem.getInstance().getActivity();
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Label" is the clip's description, not its content; only text is placed on the
        // clipboard.
        ClipData clip = ClipData.newPlainText("Label", text);
        cmb.setPrimaryClip(clip);
    }

    /**
     * 显示debug配置界面
     */
    public void showDebugConfigView() {
        mDebugConfigView.showDebugConfigView();
    }

    /**
     * 显示debug图标
     *
     * @param context 当前Activity
     */
    public void showDebugIconView(Activity context) {
        // Stored before the delayed post, so it is already in place when the icon is shown 3000 ms
        // later on the UI thread.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        YSDKThreadManager.getInstance().postDelayOnUIThread(new Runnable() {
            @Override
            public void run() {
                mDebugIconView.showDebugIconView();
            }
        }, 3000);

    }

    /**
     * 配置为正式环境
     */
    public void switchToFormalDomain() {
        String httpUrl = "https://ysdk.qq.com";
        // Both switch methods write the same key, so the latest call wins and clearConfig undoes
        // either one.
        AppSharePreferenceMgr.put("key_debug_http_domain", httpUrl);
    }

    /**
     * 配置为测试环境
     */
    public void switchToTestDomain() {
        String httpUrl = "https://ysdktest.qq.com";
        AppSharePreferenceMgr.put("key_debug_http_domain", httpUrl);
    }
}
