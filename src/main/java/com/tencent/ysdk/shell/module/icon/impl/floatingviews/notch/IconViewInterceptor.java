package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Corrects a floating view's position for one kind of screen, such as one with a cutout.
 */
public interface IconViewInterceptor {

    /**
     * @return true when this interceptor applied to the screen and corrected the location
     */
    boolean correctLocation(View target, Point location, boolean force);

    Rect getScreenRect();
}
