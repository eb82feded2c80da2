/*
 * Forwards the host activity's resume, pause and destroy to the icon module, and reports the icon
 * version. Every lifecycle call looks the module up again in ModuleManager by name; when it is
 * missing or is not an IconModule, the call is dropped after a log line.
 */
package com.tencent.ysdk.shell.module.icon;

import android.app.Activity;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;

/**
 * The floating icon's API: passes the activity lifecycle to module "icon".
 */
public class IconApiImpl {
    private static final String TAG = "YSDK_ICON_API";
    /** Sent as icon_version to get_menu and as version to the menu pages. */
    private static final String ICON_VERSION = "1";

    private static volatile IconApiImpl sInstance;

    private IconApiImpl() {
    }

    /**
     * Double-checked lazy singleton. The volatile field stops another thread from seeing a
     * half-built instance.
     */
    public static IconApiImpl getInstance() {
        if (sInstance == null) {
            synchronized (IconApiImpl.class) {
                if (sInstance == null) {
                    sInstance = new IconApiImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when no module "icon" is registered or it has another type, so each caller
     * checks before forwarding.
     */
    private IconModule getModule() {
        Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_ICON);
        if (module instanceof IconModule) {
            return (IconModule) module;
        }
        Logger.d(TAG, "icon module is bad");
        return null;
    }

    public String getIconVersion() {
        return ICON_VERSION;
    }

    public void onResume(Activity activity) {
        IconModule module = getModule();
        if (module != null) {
            module.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        IconModule module = getModule();
        if (module != null) {
            module.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        IconModule module = getModule();
        if (module != null) {
            module.onDestroy(activity);
        }
    }
}
