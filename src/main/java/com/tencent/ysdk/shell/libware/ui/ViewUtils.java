/*
 * Reports the pixel sizes an SDK view needs for layout: the activity's display size, the context's
 * display metrics, and the platform's status and navigation bar heights. dip2px converts
 * density-independent units. A null activity or context gives 0 in the size getters.
 */
package com.tencent.ysdk.shell.libware.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

/**
 * Screen and window sizes in pixels. The window sizes are the activity's display area, the screen
 * sizes the display metrics of the context.
 */
public class ViewUtils {

    public static int getScreenWindowWidth(Activity activity) {
        return getWindowSize(activity).x;
    }

    public static int getScreenWindowHeight(Activity activity) {
        return getWindowSize(activity).y;
    }

    /**
     * A null activity leaves the point at (0, 0).
     */
    private static Point getWindowSize(Activity activity) {
        Point size = new Point();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getSize(size);
        }
        return size;
    }

    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        // Looks the name up among the platform's own dimensions; getIdentifier returns 0 when a
        // device lacks that dimension, which gives a height of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest integer: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
