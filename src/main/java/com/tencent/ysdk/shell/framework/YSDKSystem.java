/*
 * Holds process-wide SDK state in a lazily created singleton and runs its startup sequence. The
 * host calls init(Application, LoadedPluginInfo) to store the application context and register
 * lifecycle callbacks. onCreate then records the activity and, once per instance, reads app IDs
 * and debug flags from Config. init(boolean) afterwards runs initSdk, which brings up logging,
 * game info, modules, cloud settings, reporting, ads and the web kernel in a fixed order and times
 * each stage. The lifecycle hooks forward to user, icon and browser components only once mInited
 * is set; the current activity, application context and cached domain are shared by most methods.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.ysdk.framework.NativeLibInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;
import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.ad.ADManager;
import com.tencent.ysdk.shell.module.cloud.CloudSettingApiImpl;
import com.tencent.ysdk.shell.module.hades.HadesApi;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserDurationTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class YSDKSystem {
    public static final String YSDK_VERSION = "1.8.1";
    public static final String YSDK_TAG = "Tag_YSDK_1.3.0.11_100";
    /**
     * Asset file read through readConfigFromFile; it supplies only the log level and the log
     * prefix in initLogger, while the other settings come from Config.
     */
    public static final String YSDK_CONFIG_FILE = "ysdkconf.ini";
    public static final String KEY_LOG_LEVEL = "YSDK_LOG_LEVEL";
    public static final String KEY_QQ_APPID = "QQ_APP_ID";

    // 统计初始化闪屏耗时分段
    private static final int STAT_INIT_TIME_HOT = 1;        //热更新时长
    private static final int STAT_INIT_TIME_CONFIG = 2;     //init第一阶段：获取配置时长
    private static final int STAT_INIT_TIME_SERVER_GAME = 3;//init第二阶段：游戏信息初始化时长
    private static final int STAT_INIT_TIME_PERMISSION = 4; //init第三步：权限阶段时长
    private static final int STAT_INIT_TIME_MODULE = 5;     //init第四步：各模块初始化时长
    private static final int STAT_INIT_TIME_CLOUD = 6;      //初始化完毕：云控配置拉取时长
    private static final int STAT_INIT_TIME_ALL = 7;        //初始化总时长

    private static final String LOG_TAG = "YSDK";
    private static final String LOG_INIT_TAG = "YSDK_INIT";

    /**
     * When true, getVersion appends "-test" to YSDK_VERSION.
     */
    private static final boolean IS_TEST_VERSION = false;   //测试版本标志
    private static final String CLOUD_GAME_SCHEME_PREFIX = "tencentysdk";
    private static final String YSDK_PATCH_SO = "YSDK";

    /**
     * Static so the reporting runnable started in initSdk can read it on its worker thread; each
     * initSdk call resets it.
     */
    private static long sInitStartTime = 0;

    private boolean isX5Inited = false;
    /**
     * Set inside initSdk right after the cloud settings pull; gates lifecycle forwarding,
     * handleIntent, the side effects of setSensitivePermissionStatus and the manifest lookup in
     * checkIsMainActivityValid.
     */
    private boolean mInited = false;
    /**
     * mIsDev and mIsDdebug change only in setTestAndDebug, and only when the domain contains
     * "test"; mIsDdebug also decides whether printInitLog writes anything.
     */
    private boolean mIsDev = false;
    private boolean mIsDdebug = false;
    private boolean mIsHostDebugMode = false;
    private Activity mActivity = null;
    private Context mApplicationContext = null;
    private String mQQAppId = "";
    private String mWXAppId = "";
    private String mOfferId = "";
    private String mHttpDomain;
    /**
     * Makes the Config reading in onCreate run only once per instance, even though onCreate runs
     * for every activity.
     */
    private boolean preInit;

    //主Activity全路径类名，用于判断当前Activity是否为主Activity
    private String mMainActivityClzName;
    /**
     * Set before the check runs, so checkFreeLoginActivity inspects the manifest at most once per
     * instance, even when the check throws.
     */
    private boolean isCheckFreeLoginActivityConfig;

    // -1 未配置开关
    // 1 开关打开
    // 0 开关关闭
    private int mAntiAddictionSwitch = -1;
    // 游戏进入后台的时间戳(秒)
    private long mPauseTime = 0;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile YSDKSystem instance = null;

    //敏感权限提示标识，默认需要提示
    private boolean mIsSensitivePermissionOpen = true;

    private String mAppPkgName;
    /**
     * Set by init(Application, LoadedPluginInfo); getPluginContext takes its context from here
     * when present.
     */
    private LoadedPluginInfo mPluginInfo = null;

    // true : auto login by ysdk
    // false: call login interface by manual
    private boolean autoLoginByYSDK = true;

    /**
     * The first null check skips the lock once the object exists; the second, inside the lock,
     * stops two racing threads from both constructing. After tearDown a new, default-initialised
     * instance is built.
     */
    public static YSDKSystem getInstance() {
        if (instance == null) {
            synchronized (YSDKSystem.class) {
                if (instance == null) {
                    instance = new YSDKSystem();
                }
            }
        }
        return instance;
    }

    private YSDKSystem() {

    }

    /**
     * Must run after setupApplicationContext: with no context readConfigFromFile returns the
     * defaults, level "1" and an empty prefix. The QQ app ID read here becomes the log prefix.
     */
    private void initLogger(Context context) {
        String logLevel = readConfigFromFile(YSDK_CONFIG_FILE, KEY_LOG_LEVEL, String.valueOf(1));
        String logPrexfix = readConfigFromFile(YSDK_CONFIG_FILE, KEY_QQ_APPID, "");
        Logger.init(context, logPrexfix, logLevel);
    }

    public void setupApplicationContext(Application context) {
        mApplicationContext = context;
    }

    /**
     * Synchronized so overlapping calls run one after another. Each stage's duration is the
     * difference between consecutive timestamps and is stored under "init_time_" plus the stage
     * constant, e.g. "init_time_3" for game info.
     */
    synchronized private void initSdk(Activity activity) {
        Logger.d("YSDK_DOCTOR", "initSDK");
        // Final so the reporting runnable can capture it; every entry is put before that runnable
        // starts, so the worker sees the complete map.
        final Map<String, String> map = new HashMap<String, String>();
        sInitStartTime = System.currentTimeMillis();
        // 1. 日志系统初始化
        initLogger(mApplicationContext);
        // The HOT stage covers only logger setup, measured from sInitStartTime.
        long endHotTime = System.currentTimeMillis();
        map.put("init_time_" + STAT_INIT_TIME_HOT, String.valueOf(endHotTime - sInitStartTime));
        printInitLog("STAT_INIT_TIME_HOT: " + String.valueOf(endHotTime - sInitStartTime));

        long startConfigTime = System.currentTimeMillis();
        map.put("init_time_" + STAT_INIT_TIME_CONFIG, String.valueOf(startConfigTime - endHotTime));
        printInitLog("STAT_INIT_TIME_CONFIG: " + (startConfigTime - endHotTime));

        // 3. 游戏信息初始化
        YSDKGame.getInstance().init(activity);
        // Game info is initialised before modules so that the module init and config checks that
        // follow run after it.
        long startGameTime = System.currentTimeMillis();
        map.put("init_time_" + STAT_INIT_TIME_SERVER_GAME, String.valueOf(startGameTime - startConfigTime));
        printInitLog("STAT_INIT_TIME_SERVER_GAME: " + (startGameTime - startConfigTime));
        long startPermissionTime = System.currentTimeMillis();
        map.put("init_time_" + STAT_INIT_TIME_PERMISSION, String.valueOf(startPermissionTime - startGameTime));
        printInitLog("STAT_INIT_TIME_PERMISSION: " + (startPermissionTime - startGameTime));

        ModuleManager.getInstance().init();
        long startModuleInitTime = System.currentTimeMillis();
        printInitLog("模块管理初始化: " + (startModuleInitTime - startPermissionTime));

        // 5. 模块化各平台配置检查
        ModuleManager.getInstance().checkModuleConfig();
        long startCloudTime = System.currentTimeMillis();
        // The MODULE entry covers only checkModuleConfig, because startModuleInitTime is taken
        // after ModuleManager.init; the init time itself is only logged.
        map.put("init_time_" + STAT_INIT_TIME_MODULE, String.valueOf(startCloudTime - startModuleInitTime));
        printInitLog("各模块配置检查: " + (startCloudTime - startModuleInitTime));

        // 6. 拉取云控配置
        CloudSettingApiImpl.getInstance().pullCloudSettings(0);
        // Set before setSensitivePermissionStatus so that call's mInited branch runs and pushes
        // the switch to DeviceUtils and StatApi.
        mInited = true;

        //初始化完成，检查权限开关
        if (mIsSensitivePermissionOpen) {
            // If the host called setSensitivePermissionStatus(false) before init, the flag stays
            // false and nothing is pushed here, leaving the device and stat defaults in place.
            setSensitivePermissionStatus(true);
        }

        // 7. 延迟上报
        DelayReportManager.getInstance().report();

        // 8.YSDK初始化耗时打点上报
        long startUploadTime = System.currentTimeMillis();
        map.put("init_time_" + STAT_INIT_TIME_CLOUD, String.valueOf(startUploadTime - startCloudTime));
        printInitLog("STAT_INIT_TIME_CLOUD: " + (startUploadTime - startCloudTime));
        // The ALL entry spans from sInitStartTime up to just before the report thread is started.
        map.put("init_time_" + STAT_INIT_TIME_ALL, String.valueOf(
                System.currentTimeMillis() - sInitStartTime));
        // The login record is fetched on the worker thread, and the report carries its message,
        // platform and open ID with the timing map.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
                StatHelper.reportApiEventWithDeviceInfo(
                        "YSDK_System_Init",
                        0,
                        userLoginRet.msg,
                        userLoginRet.platform,
                        userLoginRet.open_id,
                        map,
                        sInitStartTime,
                        true);
            }
        });
        printInitLog("data upload: " + (System.currentTimeMillis() - startUploadTime));

        startUploadTime = System.currentTimeMillis();
        // Each of these steps is timed on its own; the timing is written only when debug mode is
        // on.
        DeviceUtils.getOAID();
        printInitLog("getOAID: " + (System.currentTimeMillis() - startUploadTime));
        startUploadTime = System.currentTimeMillis();
        ADManager.getInstance().initAD();
        printInitLog("ADManager: " + (System.currentTimeMillis() - startUploadTime));
        // 9.上报YSDK热更新状态
        reportHotfixEvent();

        // 10. 初始化X5内核
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // Any exception from the web kernel setup is caught and logged, so a failure there
                // doesn't reach the init caller.
                try {
                    /* 内核初始化较慢，放到子线程执行 */
                    HashMap map = new HashMap();
                    // Settings must be applied through initTbsSettings before initX5Environment
                    // for the private class loader option to be in effect.
                    map.put("use_private_classloader", true);
                    QbSdk.initTbsSettings(map);
                    
                    // The activity is read from the singleton when the worker runs, so it is
                    // whichever activity onCreate or onResume stored last, not necessarily the one
                    // passed to initSdk.
                    QbSdk.initX5Environment(
                            YSDKSystem.getInstance().getActivity(),
                            new QbSdk.PreInitCallback() {
                                @Override
                                public void onViewInitFinished(boolean b) {
                                    Logger.d("YSDK_DOCTOR", "TBS X% init end");
                                    // The browser preload starts only after the kernel reports
                                    // that view initialisation has finished.
                                    YSDKWebBrowserManager.initPreLoadSW();
                                }

                                @Override
                                public void onCoreInitFinished() {

                                }
                            });
                    Logger.d("YSDK_DOCTOR", "TBS X5 init");
                } catch (Exception e) {
                    Logger.d("TBS init err");
                }
            }
        });

        // 11.SCFP初始化
        HadesApi.startSCFPSDK();
    }

    /**
     * Fetching the domain first also fills the mHttpDomain cache. On a test domain it prints all
     * config, shows the test-domain tip and marks dev mode; mIsDdebug is read from the YSDK_DEBUG
     * switch only if it isn't already true.
     */
    private void setTestAndDebug() {
        String domain = getDomain();
        if (isTestAndDebug()) {
            Config.printAllConfig();
            mIsDev = true;
            UserTips.showTestDomainInfo(domain);
            if (!mIsDdebug) {
                mIsDdebug = Config.isSwitchEnabled("YSDK_DEBUG", false);
            }
        }
    }

    /**
     * Returns true only for a non-empty domain containing "test" as a substring; an empty domain
     * or one without that substring returns false.
     */
    private boolean isTestAndDebug() {
        String domain = getDomain();
        if (TextUtils.isEmpty(domain) || !domain.contains("test")) {
            return false;
        }
        return true;
    }

    public String getMainActivityClzName() {
        return mMainActivityClzName;
    }

    // 设置主Activity全路径类名
    public void setMainActivity(String name) {
        // Logs the previous value, then overwrites it; an empty name is stored anyway, which makes
        // the main-activity checks return false.
        Logger.d("YSDK", "mainActivity " + mMainActivityClzName);
        if (TextUtils.isEmpty(name)) {
            Logger.e("YSDK", "setMainActivity null");
        }
        mMainActivityClzName = name;
    }

    /**
     * Compares the class name of the activity last stored by onCreate or onResume with the
     * configured name; false when either is missing.
     */
    public boolean checkCurActivityIsMain() {
        if (mActivity != null && !TextUtils.isEmpty(mMainActivityClzName)) {
            String clzName = mActivity.getClass().getName();
            return clzName.equals(mMainActivityClzName);
        }
        return false;
    }

    /**
     * Same comparison as checkCurActivityIsMain but for the given activity, so it works for
     * activities that aren't the current one.
     */
    public boolean checkActivityIsMain(Activity activity) {
        if (activity != null && !TextUtils.isEmpty(mMainActivityClzName)) {
            String clzName = activity.getClass().getName();
            return clzName.equals(mMainActivityClzName);
        }
        return false;
    }

    // 检查主Activity是否已经在manifest配置
    public boolean checkIsMainActivityValid() {
        // An empty name always gives false. Before init a set name gives true without any lookup.
        // After init, on a test domain, getActivityInfo throws when the class isn't declared in
        // the manifest, leaving false; other domains give true.
        boolean result = false;
        if (!TextUtils.isEmpty(mMainActivityClzName)) {
            if (!mInited) {
                result = true;
            } else {
                if (isTestAndDebug()) {
                    try {
                        PackageManager mPackageManager = mApplicationContext.getPackageManager();
                        ComponentName mComponentName = new ComponentName(mApplicationContext.getPackageName(), mMainActivityClzName);
                        ActivityInfo activityInfo = mPackageManager.getActivityInfo(mComponentName, 0);
                        Logger.d(LOG_TAG, "activityInfo = " + activityInfo.packageName + " , " + activityInfo.name);
                        result = true;
                    } catch (Exception e) {
                        Logger.e(LOG_TAG, e);
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Queries activities in this package that handle ACTION_VIEW on the built scheme with
     * MATCH_DEFAULT_ONLY; an empty result prints a configuration error whose handling depends on
     * isTestAndDebug.
     */
    public void checkFreeLoginActivity() {
        if (isCheckFreeLoginActivityConfig) {
            return;
        }
        isCheckFreeLoginActivityConfig = true;
        try {
            String scheme = String.format("%1$s%2$s://", CLOUD_GAME_SCHEME_PREFIX, mApplicationContext.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            intent.setPackage(mApplicationContext.getPackageName());
            PackageManager pm = mApplicationContext.getPackageManager();
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            Logger.d(LOG_TAG, "hostDebug " + isHostDebugMode());
            Logger.d(LOG_TAG, "freeLogin scheme = " + scheme);
            if (resolveInfoList == null || resolveInfoList.isEmpty()) {
                String err = "需要参照YSDKDEMO在在manifest上配置" + FreeLoginInfoActivity.class.getName();
                BaseModuleSelfCheck.printConfigErrorInfo(err, isTestAndDebug());
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "checkFreeLoginActivity fail " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns defaultValue only when the application context is null; a missing key, an empty
     * value or an IOException return "". For example, an ini without YSDK_LOG_LEVEL makes
     * initLogger pass "" rather than "1".
     */
    private String readConfigFromFile(final String fileName, final String key, final String defaultValue) {
        if (getApplicationContext() == null) {
            Logger.e(LOG_TAG, "readConfigFromFile context is null");
            return defaultValue;
        }
        String ret = "";
        InputStream inStream = null;
        try {
            inStream = getApplicationContext().getResources()
                    .getAssets().open(fileName);
            Properties p = new Properties();
            p.load(inStream);
            ret = p.getProperty(key, "");

            if (ret == null || ret.length() == 0) {
                ret = "";
                Logger.d(LOG_TAG, "no key: " + key);
            } else {
                // Trimming strips spaces left around values in the ini file.
                ret = ret.trim();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            ret = "";
        } finally {
            // Closed in finally so the asset stream is released whether loading succeeds or fails.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 优先使用本地缓存的调试域名（仅限正式或测试域名），否则读取配置项YSDK_URL
     */
    public String getDomain() {
        // Once non-empty, the domain is cached for the life of this instance and never re-read.
        if (!TextUtils.isEmpty(mHttpDomain)) {
            return mHttpDomain;
        }
        Object result = AppSharePreferenceMgr.get("key_debug_http_domain", "");
        // A stored value that isn't a String leaves mHttpDomain unchanged.
        if (result instanceof String) {
            mHttpDomain = (String) result;
        }


        // The preference value is kept only when it exactly matches one of the two fixed domains;
        // anything else is replaced by the YSDK_URL config value.
        if (!mHttpDomain.equals("https://ysdk.qq.com") && !mHttpDomain.equals("https://ysdktest.qq.com")) {
            mHttpDomain = Config.readConfig("YSDK_URL", "");
        }

        return mHttpDomain;
    }

    public String getTag() {
        return YSDK_TAG;
    }

    /**
     * The flag is always stored, but is pushed to DeviceUtils and StatApi only after init; before
     * init, initSdk pushes it later only when it is true.
     */
    public void setSensitivePermissionStatus(boolean isOpen) {
        mIsSensitivePermissionOpen = isOpen;
        if (mInited) {
            DeviceUtils.setSensitivePermissionSwitchStatus(isOpen);
            StatApi.getInstance().switchBeaconStrategy(isOpen);
        }
    }

    public String getVersion() {
        if (IS_TEST_VERSION) {
            return YSDK_VERSION + "-test";
        }
        return YSDK_VERSION;
    }

    public String getChannelId() {
        return YSDKGame.getInstance().getChannelId();
    }

    public boolean isDefauleChannel(String channel) {
        return YSDKGame.getInstance().isDefaultChannel(channel);
    }

    public boolean isInit() {
        return mInited;
    }

    public boolean isDebug() {
        return mIsDdebug;
    }

    public boolean isHostDebugMode() {
        return mIsHostDebugMode;
    }

    public boolean isDev() {
        return mIsDev;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getGameVersionName() {
        return YSDKGame.getInstance().getGameVersionName();
    }

    public int getGameVersionCode() {
        return YSDKGame.getInstance().getGameVersionCode();
    }

    public EnumScreenDir getGameScreenDir() {
        return YSDKGame.getInstance().getGameScreenDir();
    }

    //平台是否已安装
    public boolean isPlatformInstalled(ePlatform platform) {
        // Maps the platform to a fixed package name; a null context or any other platform gives
        // false.
        boolean bRet = false;
        Context context = getApplicationContext();
        if (context != null) {
            if (platform == ePlatform.WX) {
                bRet = PackageUtils.isInstalledApp(context, "com.tencent.mm");
            } else if (platform == ePlatform.QQ) {
                bRet = PackageUtils.isInstalledApp(context, "com.tencent.mobileqq");
            } else if (platform == ePlatform.MyApp) {
                bRet = PackageUtils.isInstalledApp(context, "com.tencent.android.qqdownloader");
            }
        }
        return bRet;
    }

    //平台的客户端版本号
    public String getPlatformAppVersion(ePlatform platform) {
        // Stays "" when the context is null or the platform isn't one of the three mapped ones.
        String versionName = "";

        Context context = getApplicationContext();
        if (context == null) {
            return versionName;
        }

        if (platform == ePlatform.WX) {
            versionName = PackageUtils.getAppVersionName(context, "com.tencent.mm");
        } else if (platform == ePlatform.QQ) {
            versionName = PackageUtils.getAppVersionName(context, "com.tencent.mobileqq");
        } else if (platform == ePlatform.MyApp) {
            versionName = PackageUtils.getAppVersionName(context, "com.tencent.android.qqdownloader");
        }

        return versionName;
    }

    public String getAppPkgName() {
        // Falls back to the application context's package name whenever mAppPkgName is empty.
        if (!TextUtils.isEmpty(mAppPkgName)) {
            return mAppPkgName;
        }
        return YSDKSystem.getInstance().getApplicationContext().getPackageName();
    }

////////////////////////////////////////////// ysdk life cycle /////////////////////////////////////////////////
    public void init(Application context, LoadedPluginInfo info) {
        // The context is stored before lifecycle registration, so the callbacks that registration
        // produces can already use getApplicationContext.
        setupApplicationContext(context);
        YSDKLifeCycle.register(context);
        mPluginInfo = info;
        Logger.e("YSDK_PLUGIN", "init信息: com.tencent.ysdk.shell");
    }

    public void onDestroy(Activity activity) {
        // Before init nothing is forwarded, even though the activity is being destroyed.
        if (mInited) {
            Logger.d("YSDK_DOCTOR", "YSDK onDestroy:" + activity.toString());
            IconApiImpl.getInstance().onDestroy(activity);
        }
    }

    public void onResume(Activity activity) {
        // Updated even before init, so init(boolean) can pick up the activity resumed last.
        mActivity = activity;
        if (mInited) {
            Logger.d("YSDK_DOCTOR", "onResume:" + activity.toString());
            UserApi.getInstance().onResume(activity);
            IconApiImpl.getInstance().onResume(activity);
            YSDKWebBrowserManager.onResume();
        }
    }

    public void onPause(Activity activity) {
        if (mInited) {
            Logger.d("YSDK_DOCTOR", "onPause:" + activity.toString());
            // Stored in seconds, not milliseconds.
            mPauseTime = System.currentTimeMillis() / 1000;
            UserApi.getInstance().onPause(activity);
            IconApiImpl.getInstance().onPause(activity);
            YSDKWebBrowserManager.onPause();
        }
    }

    public void onCreate(Activity activity) {
        Logger.d("YSDK_DOCTOR", "onCreate start");
        // mActivity is replaced on every call; the block below runs only until preInit becomes
        // true.
        mActivity = activity;
        Logger.d(LOG_TAG, mActivity.toString());
        if (!preInit) {
            Config.init();

            // 获取当前是否为host debug 模式
            ApplicationInfo applicationInfo = mApplicationContext.getApplicationInfo();
            int flag = applicationInfo.flags;
            // Host debug mode mirrors the FLAG_DEBUGGABLE bit of the host's manifest.
            mIsHostDebugMode = (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            // App IDs come from Config, which must have been initialised by the call above.
            mQQAppId = Config.readConfig("QQ_APP_ID", "");
            mWXAppId = Config.readConfig("WX_APP_ID", "");
            mOfferId = Config.readConfig("OFFER_ID", "");


            //更新调测模式
            setTestAndDebug();

            Logger.d(LOG_TAG, "YSDK Version:" + getVersion());
            Logger.d(LOG_TAG, "YSDK TAG:" + getTag());
            Logger.d(LOG_TAG, "YSDK SO:" + NativeLibInfo.getLabel());
            // Set last, so an exception earlier in the block leaves preInit false and the next
            // onCreate runs the block again.
            preInit = true;
        }
    }

    public boolean isAutoLoginByYSDK() {
        return autoLoginByYSDK;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d("YSDK_DOCTOR", "onActivityResult");

    }

    /**
     * Returns -1 until init(boolean) finishes, then 1 or 0 from the YSDK_ANTIADDICTION_SWITCH
     * config switch.
     */
    public int getAntiAddictionSwitch() {
        return mAntiAddictionSwitch;
    }

    public long getPauseTime() {
        return mPauseTime;
    }


    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Prefers the plugin's own context; falls back to the application context when no plugin info
     * or context was supplied.
     */
    public Context getPluginContext() {
        if (mPluginInfo != null && mPluginInfo.mPluginContext != null) {
            return mPluginInfo.mPluginContext;
        }
        return getApplicationContext();
    }

    public String getQQAppId() {
        return mQQAppId;
    }

    public String getWXAppId() {
        return mWXAppId;
    }

    public String getOfferId() {
        return mOfferId;
    }

    /**
     * Issues the same cloud settings pull that initSdk runs during startup.
     */
    public void sendConfigRequest() {
        CloudSettingApiImpl.getInstance().pullCloudSettings(0);
    }

    /**
     * Needs an activity already stored by onCreate or onResume; with none, or when already
     * initialised, it logs and returns without changing anything.
     */
    public void init(boolean autoLoginByYSDK) {
        if (this.mInited) {
            Logger.e(LOG_INIT_TAG , "ysdk had init");
            return;
        }

        if (this.mActivity == null) {
            Logger.e("YSDK_DOCTOR" , "YSDK init : activity is null");
            return;
        }
        this.autoLoginByYSDK = autoLoginByYSDK;
        initSdk(this.mActivity);
        // The duration task is registered only after initSdk returns, so it starts with the
        // modules already initialised.
        long startUserTaskTime = System.currentTimeMillis();
        // 添加用户时长统计定时器
        TaskManager.getInstance().addTask(new UserDurationTask());
        // 测试版本提示
        if (isDebug() ) {
            UserTips.showTestVersionInfo();
        }
        UserTips.showYSDKInit();
        printInitLog("UserTips : " + (System.currentTimeMillis() - startUserTaskTime));

        // 读取防沉迷开关数值
        mAntiAddictionSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;

        Log.d("YSDK", "onCreate end");
    }

    /**
     * Writes only when mIsDdebug is set, so stage timings stay silent outside test-domain debug
     * runs.
     */
    private void printInitLog(String log) {
        if (isDebug()) {
            Logger.d(LOG_INIT_TAG, log);
        }
    }

    public Looper getLooper(int type){
        return YSDKThreadManager.getInstance().getLooper(type);
    }

    /**
     * Ignored before init. An intent recognised as a WX share callback stops there; every other
     * intent, including null, goes to the user API.
     */
    public void handleIntent(Intent intent) {
        if (!mInited) {
            return;
        }
        Logger.d("YSDK_DOCTOR", "handleIntent");
        if (ShareApiImpl.getInstance().checkWXCallBack(intent)) {
            Logger.d("YSDK_LOGIN_CORE", "handleIntent wx share");
        } else {
            Logger.d("YSDK_LOGIN_CORE", "handleIntent " + (intent == null));
            UserApi.getInstance().handleIntent(intent);
        }

    }

    /**
     * Only clears the static reference; the next getInstance builds a fresh object with default
     * fields, while references held elsewhere still point to the old one.
     */
    public void tearDown() {
        instance = null;
    }

    /**
     * 从应用native库目录加载插件so文件
     */
    public void loadPluginSo(String soFileName) {
        // The path is the host's native library directory plus the file name; System.load throws
        // UnsatisfiedLinkError when the file is absent or can't be loaded.
        String absSoPath = getApplicationContext().getApplicationInfo().nativeLibraryDir +
                File.separator + soFileName;
        Logger.d(LOG_TAG, "soPath = " + absSoPath);
        System.load(absSoPath);
    }

    private void reportHotfixEvent() {
        // Reports the loaded plugin version together with a fixed "ext" value.
        int pluginVersion = PluginManager.getInstance().getLoadedPluginVersion();
        String pluginExt = "ext";
        Logger.d("YSDK_PLUGIN", "reportHotfixEvent ver = " + pluginVersion + " , ext = " + pluginExt);
        Map<String, String> map = new HashMap<String, String>();
        map.put("plugin_version", String.valueOf(pluginVersion));
        map.put("plugin_ext", pluginExt);
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Plugin_Report", 0, "report hotfix msg", map);
    }
}
