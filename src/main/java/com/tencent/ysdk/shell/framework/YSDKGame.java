/*
 * Gathers per-game metadata for the SDK shell: the channel id read from the installed APK file,
 * the version name and code from the package, and the screen orientation declared for the calling
 * activity. One lazily created instance is shared process-wide. init(activity) must run before the
 * getters, or they return the field defaults "00000000", "", 0 and SENSOR. The activity lifecycle
 * hooks do nothing here.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.channel.ApkChannelTool;
import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.framework.wrapper.ContextProxy;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.IOException;

public class YSDKGame {
    public final static String TAG = "YSDKGame";

    /**
     * 记录应用渠道号
     */
    private String mChannelId = "00000000";

    /**
     * 游戏应用的版本名
     */
    private String mGameVersionName = "";

    /**
     * 游戏应用的版本号
     */
    private int mGameVersionCode = 0;

    /**
     * 游戏应用的横竖屏
     */
    private EnumScreenDir mGameScreenDir = EnumScreenDir.SENSOR;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile YSDKGame instance;

    private YSDKGame()
    {

    }

    public static YSDKGame getInstance()
    {
        if (instance == null )
        {
            synchronized (YSDKGame.class) {
                // The second check inside the lock stops two threads that both passed the outer
                // check from each creating an instance.
                if(instance == null )
                {
                    instance = new YSDKGame();
                }
            }
        }

        return instance;
    }

    /**
     * Falls back to "00000000" when readChannel returns an empty or null value or throws
     * IOException, so callers always get a non-empty id.
     */
    private String getChannelId(Activity activity)
    {
        String channelId = "00000000";

        // 从Apk文件中读取渠道号，读取失败或为空时使用默认渠道号
        String srcAppSourceFile = activity.getPackageCodePath();
        try
        {
            channelId = ApkChannelTool.readChannel(srcAppSourceFile);
            Logger.d("Comment: " + channelId);
            if (TextUtils.isEmpty(channelId))
            {
                channelId = "00000000";
            }
        }
        catch (IOException e)
        {
            Logger.e("Read apk file for channelId Error");
        }

        return channelId;
    }

    private String parseGameVersionName(Activity activity)
    {
        return PackageUtils.getAppVersionName(activity, ContextProxy.getPackageName(activity));
    }

    private int parseGameVersionCode(Activity activity)
    {
        return PackageUtils.getAppVersionCode(activity, ContextProxy.getPackageName(activity));
    }

    public void init(Activity activity)
    {
        // 获取应用渠道号
        mChannelId = getChannelId(activity);

        mGameVersionName = parseGameVersionName(activity);

        mGameVersionCode = parseGameVersionCode(activity);

        // The orientation is looked up by the application package name plus this activity's class
        // name. If no entry matches, the exception is only logged, and mGameScreenDir keeps its
        // previous value (SENSOR on the first init).
        String applicationPkgName = ContextProxy.getPackageName(YSDKSystem.getInstance().getApplicationContext());
        try {

            mGameScreenDir = EnumScreenDir.getEnum(ContextProxy.getActivityInfo(activity, applicationPkgName, activity.getClass().getName()));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e);
        }

    }

    /**
     * Returns true for null, empty or "00000000". Any other value, for example "10001", returns
     * false.
     */
    protected boolean isDefaultChannel(String channelID)
    {
        boolean result = true;

        if(!TextUtils.isEmpty(channelID)
            && !channelID.equals("00000000"))
        {
            result = false;
            Logger.d(TAG, "reg channel is not default");
        }

        return result;
    }

    protected String getChannelId() {
        return mChannelId;
    }

    protected String getGameVersionName() {
        return mGameVersionName;
    }

    protected int getGameVersionCode() {
        return mGameVersionCode;
    }

    protected EnumScreenDir getGameScreenDir() {
        return mGameScreenDir;
    }

    protected void onStop(Activity activity) {

    }

    protected void onDestroy(Activity activity) {

    }

    protected void onNewIntent(Intent intent) {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onResume(Activity activity) {

    }

    protected void onPause(Activity activity) {

    }

    protected void onRestart(Activity activity) {

    }

}
