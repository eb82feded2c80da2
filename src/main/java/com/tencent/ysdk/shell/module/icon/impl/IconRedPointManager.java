package com.tencent.ysdk.shell.module.icon.impl;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconInterface;
import com.tencent.ysdk.shell.module.msgbox.impl.ObjectStorageHelper;

/**
 * Red points of menu and immersive-icon items. A red point (id, last_ts) shows until that id is
 * read at that timestamp; a newer timestamp shows it again.
 */
public class IconRedPointManager {
    public static String TAG = "YSDK_RED_POINT";
    private static final String KEY_READ_TS = "YSDK_ICON_RED_POINT_READ_";

    private IconRedPointManager() {
    }

    public static boolean needShowRedPoint(String id, String ts) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        Object readTs = ObjectStorageHelper.read(KEY_READ_TS + id);
        return !(readTs instanceof String && readTs.equals(ts == null ? "" : ts));
    }

    /** Marks the red point read and refreshes the icon and the immersive-icon listener. */
    public static void stateUpdate(String id, String ts) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Log.d(TAG, "stateUpdate id:" + id + " ts:" + ts);
        ObjectStorageHelper.save(KEY_READ_TS + id, ts == null ? "" : ts);
        FloatMenu.getMenuInstance().refreshIconIsNew();
        try {
            IconManager.getInstance().updateIconViewRedPoint();
        } catch (Exception e) {
            Log.e(TAG, "icon red point not updated: " + e);
        }
        Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_IMMERSIVE_ICON);
        if (module instanceof ImmersiveIconInterface) {
            ((ImmersiveIconInterface) module).notifyStateChange(id, false);
        }
    }
}
