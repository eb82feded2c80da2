package com.tencent.ysdk.shell.libware.device.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

/**
 * The platform's DisplayCutout (API 28+): the first cutout rectangle of the window's root insets.
 * No cutout before API 28, before the window is attached, or without an activity.
 */
public class DisplayCutoutNotch implements INotch {
    @Override
    public NotchInfo getNotchInfo(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return new NotchInfo(false, null);
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return new NotchInfo(false, null);
        }
        List<Rect> rects = cutout.getBoundingRects();
        if (rects.isEmpty()) {
            return new NotchInfo(false, null);
        }
        return new NotchInfo(true, new Rect(rects.get(0)));
    }
}
