/*
 * Checks runtime permissions for the current process through Context.checkCallingOrSelfPermission.
 * checkPermissions is the core; the others wrap it for specific permissions. Null or empty input
 * makes them return false, except the storage check outside its API range.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class PermissionUtils {


    private PermissionUtils() {
    }


    /**
     * True only when at least one permission is given and every one is non-empty and granted. It
     * stops at the first failure, and a null or empty array gives false.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        boolean flag = false;

        if (permissions != null && permissions.length != 0) {
            boolean fg = true;
            for (String permission : permissions) {
                fg =
                        !TextUtils.isEmpty(permission) && context.checkCallingOrSelfPermission(permission) ==
                                PackageManager.PERMISSION_GRANTED;
                if (!fg) {
                    break;
                }
            }
            flag = fg;
        }

        return flag;
    }


    public static boolean hasReadPhoneStatePermission(Context context) {
        return checkPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Checks both storage permissions only on API 16 through 28. On other levels it returns true
     * without checking, and it returns false for a null context.
     */
    public static boolean hasReadWriteExternalPermission(Context context) {
        boolean flag = false;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build
                    .VERSION_CODES.Q) {
                flag = checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                flag = true;
            }
        }

        return flag;
    }

    public static boolean hasAccessNetworkStatePermission(Context context) {
        if (context != null) {
            // The explicit array and the raw permission string behave the same as the varargs form
            // used above.
            return checkPermissions(context, new String[]{"android.permission.ACCESS_NETWORK_STATE"});
        }
        return false;
    }
}
