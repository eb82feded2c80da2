/*
 * Creates and caches SDK feature modules by string name through a lazily created singleton. A
 * static table maps each name to a class; loading instantiates that class by reflection, calls
 * init(), and stores the module under the requested name. init() preloads a fixed subset, and
 * getModuleByName loads any other mapped module on its first request. A configuration gate can
 * skip the QQ, WX and pay modules. checkModuleConfig runs self-checks only on modules already
 * loaded and only in dev mode. The lifecycle methods at the end have empty bodies.
 */
package com.tencent.ysdk.shell.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.bugly.impl.BuglyModule;
import com.tencent.ysdk.shell.module.h5game.H5GameModule;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;
import com.tencent.ysdk.shell.module.immersiveicon.impl.ImmersiveIconModule;
import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftModule;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxModule;
import com.tencent.ysdk.shell.module.pay.impl.PayModule;
import com.tencent.ysdk.shell.module.realName.impl.RealNameModule;
import com.tencent.ysdk.shell.module.report.impl.HaboReportModule;
import com.tencent.ysdk.shell.module.share.impl.ShareModule;
import com.tencent.ysdk.shell.module.stat.impl.StatModule;
import com.tencent.ysdk.shell.module.user.impl.UserModule;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserModule;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserModule;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;

import java.util.HashMap;
import java.util.Map;

public class ModuleManager {
    private static final String LOG_TAG = "ModuleManager";

    private static volatile ModuleManager instance;

    //key: the requested module name, or the module's own name when none is given
    private final HashMap<String, Module> mModules = new HashMap<String, Module>();

    public static final String YSDK_MODULE_NAME_USER = "user";
    public static final String YSDK_MODULE_NAME_PAY = "pay";
    public static final String YSDK_MODULE_NAME_SHARE = "share";
    public static final String YSDK_MODULE_NAME_REAL_NAME = "realName";
    public static final String YSDK_MODULE_NAME_USER_GUEST = "user_guest";
    public static final String YSDK_MODULE_NAME_USER_WX = "user_wx";
    public static final String YSDK_MODULE_NAME_USER_QQ = "user_qq";
    public static final String YSDK_MODULE_NAME_BUGLY = "bugly";
    public static final String YSDK_MODULE_NAME_MSGBOX = "msgBox";
    public static final String YSDK_MODULE_NAME_LAUNCH_GIFT = "launchGift";
    public static final String YSDK_MODULE_NAME_IMMERSIVE_ICON = "immersiveIcon";
    public static final String YSDK_MODULE_NAME_ANTI_ADDICTION = "antiAddiction";
    public static final String YSDK_MODULE_NAME_STAT = "stat";
    public static final String YSDK_MODULE_NAME_REPORT = "report";
    public static final String YSDK_MODULE_NAME_ICON = "icon";
    public static final String YSDK_MODULE_NAME_H5GAME = "h5game";
    public static final String YSDK_MODULE_NAME_FREE_LOGIN = "user_free_login";

    /**
     * Holds all 17 names the manager can load; a name missing from this table has no class to
     * instantiate.
     */
    private static final HashMap<String, Class<?>> name2ClassName = new HashMap<String, Class<?>>();

    static {
        name2ClassName.put(YSDK_MODULE_NAME_USER_QQ, QQUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER_WX, WXUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER_GUEST, GuestUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_FREE_LOGIN, FreeLoginUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER, UserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_STAT, StatModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_REPORT, HaboReportModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_BUGLY, BuglyModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_PAY, PayModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_REAL_NAME, RealNameModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_ICON, IconModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_IMMERSIVE_ICON, ImmersiveIconModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_LAUNCH_GIFT, LaunchGiftModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_MSGBOX, MsgBoxModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_SHARE, ShareModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_H5GAME, H5GameModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_ANTI_ADDICTION, AntiAddictModule.class);
    }

    private ModuleManager() {

    }

    /**
     * The do/while(false) acts as a block that can be left with break: the first failing condition
     * shows its tip and leaves ret false. Names other than user_qq, user_wx and pay always pass.
     */
    private boolean checkModuleIsNeeded(String moduleName) {
        boolean ret = false;
        do {
            if (moduleName.equals(YSDK_MODULE_NAME_USER_QQ) && YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getQQAppId())) {
                UserTips.showQQModuleNotGoodTips();
                break;
            }

            if (moduleName.equals(YSDK_MODULE_NAME_USER_WX) && YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getWXAppId())) {
                UserTips.showWXModuleNotGoodTips();
                break;
            }

            if (moduleName.equals(YSDK_MODULE_NAME_PAY) && YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getOfferId())) {
                UserTips.showPayModuleNotGoodTips();
                break;
            }
            ret = true;
        } while (false);

        return ret;
    }

    /**
     * Double-checked locking: the volatile field lets a thread see a fully built instance without
     * taking the lock, and the second null test stops two threads that both saw null from each
     * creating one.
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every mapped class is a Module. init() runs before registration, so a module whose init
     * throws a runtime exception is never cached.
     */
    private void loadModuleByClassName(String moduleName, Class<?> cls) {
        Object obj;
        try {
            if (checkModuleIsNeeded(moduleName)) {
                // newInstance needs a no-argument constructor the caller can access; the two
                // checked exceptions it can throw are printed and the module is left unregistered.
                obj = cls.newInstance();
                if (obj instanceof Module) {
                    Module module = (Module) obj;
                    module.init();
                    registerModule(moduleName, module);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void loadModuleByName(String moduleName) {
        Logger.d(LOG_TAG, "loadModuleByName " + moduleName);
        if (!TextUtils.isEmpty(moduleName)) {

            // A name is treated as loaded only if it maps to a non-null module, so an earlier
            // failed or skipped load is retried on the next call.
            if (mModules.containsKey(moduleName) && mModules.get(moduleName) != null) {
                Logger.d(LOG_TAG, "moduleName is exist = " + moduleName);

            } else {
                Class<?> cls = name2ClassName.get(moduleName);
                loadModuleByClassName(moduleName, cls);
            }
        }
    }

    private void registerModule(String moduleName, Module module) {
        // A module is stored under the requested name, falling back to its own name only when no
        // name was passed; loadModuleByName only passes non-empty names, so its modules are always
        // keyed as requested.
        if (module != null && (null != module.name || null != moduleName)) {
            String key = null == moduleName ? module.name : moduleName;
            mModules.put(key, module);
        }
    }

    public void checkModuleConfig() {
        // Outside dev mode no checks run at all.
        if (YSDKSystem.getInstance().isDev()) {
            try {
                UserTips.showStartSelfCheck();
                YSDKBasicSelfCheck.checkBasicInfo();
                // Only modules already in the cache are checked, so a mapped module that has never
                // been requested is skipped. An exception from one selfCheck ends the loop and
                // skips the closing tip.
                for (Map.Entry<String, Module> entry : mModules.entrySet()) {
                    entry.getValue().selfCheck();
                }
                UserTips.showEndSelfCheck();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d("YSDK is using release domain");
        }
    }

    /**
     * Returns null when the name is empty or the module was skipped or failed to load. Because
     * nothing is cached for a skipped module, each call tries again. For example, with an empty
     * offer id, every getModuleByName("pay") shows the pay tip again and returns null.
     */
    public Module getModuleByName(String moduleName) {
        Module module = mModules.get(moduleName);
        if (null == module) {
            this.loadModuleByName(moduleName);
            module = mModules.get(moduleName);
        }
        return module;
    }

    /**
     * Loads ten of the mapped modules in this order. The rest, such as report, bugly, realName,
     * launchGift, share, antiAddiction and user_free_login, load only when first asked for through
     * getModuleByName.
     */
    public void init() {
        loadModuleByName(YSDK_MODULE_NAME_STAT);
        loadModuleByName(YSDK_MODULE_NAME_MSGBOX);
        loadModuleByName(YSDK_MODULE_NAME_USER_QQ);
        loadModuleByName(YSDK_MODULE_NAME_USER_WX);
        loadModuleByName(YSDK_MODULE_NAME_USER_GUEST);
        loadModuleByName(YSDK_MODULE_NAME_USER);
        loadModuleByName(YSDK_MODULE_NAME_PAY);
        loadModuleByName(YSDK_MODULE_NAME_IMMERSIVE_ICON);
        loadModuleByName(YSDK_MODULE_NAME_H5GAME);
        loadModuleByName(YSDK_MODULE_NAME_ICON);
    }

    /**
     * These callbacks do nothing here; the manager forwards none of these events to its cached
     * modules.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public void onRestart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

}
