/*
 * Persists the floating icon's position, close count and close-tip mode through
 * ObjectStorageHelper, and offers only static methods. Readers fall back to a default when the
 * stored value is missing or not an Integer: 0 for the close count, and -1 for the tip mode and
 * both coordinates. X and Y live under separate keys and are written together by
 * updateIconViewLocation.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.module.msgbox.impl.ObjectStorageHelper;

/**
 * Every key has the user's open_id appended, so each user keeps their own values.
 */
public class IconViewStorageHelper {
    private static final String TAG = "IconViewStorageHelper";
    private static final String LOCATION_X_TAG = "YSDK_ICON_VIEW_X";
    private static final String LOCATION_Y_TAG = "YSDK_ICON_VIEW_Y";
    private static final String TAG_ICON_CLOSE_COUNT = "YSDK_ICON_CLOSE_COUNT";
    private static final String TAG_ICON_NO_MORE_TIPS = "YSDK_ICON_CLOSE_NO_MORE_TIPS";
    private static final String ICON_TAG = "YSDK_ICON_VIEW";

    private IconViewStorageHelper() {
    }

    public static int getIconCloseCount(String openId) {
        // A null openId still forms a key, because string concatenation appends the literal
        // "null".
        Object obj = ObjectStorageHelper.read(TAG_ICON_CLOSE_COUNT + openId);
        if (!(obj instanceof Integer)) {
            return 0;
        }
        return (int) obj;
    }

    public static void saveIconCloseCount(String openId, int closeCount) {
        ObjectStorageHelper.save(TAG_ICON_CLOSE_COUNT + openId, closeCount);
    }

    public static int getIconCloseTipMode(String openId) {
        Object obj = ObjectStorageHelper.read(TAG_ICON_NO_MORE_TIPS + openId);
        if (!(obj instanceof Integer)) {
            // Returns -1 when no mode was stored, so callers can tell an unset mode from any saved
            // non-negative one.
            return -1;
        }
        return (int) obj;
    }

    public static void saveIconTipsMode(String openId, int closeMode) {
        ObjectStorageHelper.save(TAG_ICON_NO_MORE_TIPS + openId, closeMode);
    }

    public static int getLocationXFromStorage(String openId) {
        return readLocationFromStorage(LOCATION_X_TAG + openId);
    }

    public static int getLocationYFromStorage(String openId) {
        return readLocationFromStorage(LOCATION_Y_TAG + openId);
    }

    private static int readLocationFromStorage(String tag) {
        Object obj = ObjectStorageHelper.read(tag);
        if (!(obj instanceof Integer)) {
            // A stored -1 cannot be told apart from a missing value.
            return -1;
        }
        return (int) obj;
    }

    public static void updateIconViewLocation(String openId, int x, int y) {
        // Two separate saves, so an interruption between them can leave X and Y from different
        // updates.
        saveLocationInStorage(LOCATION_X_TAG + openId, x);
        saveLocationInStorage(LOCATION_Y_TAG + openId, y);
    }

    private static void saveLocationInStorage(String tag, int value) {
        ObjectStorageHelper.save(tag, value);
    }

}
