package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

/**
 * Turns the touches of a floating icon into clicks and drags, and keeps positions clear of a
 * display cutout through its interceptors.
 */
public interface IconViewTouchStrategy {

    void setAppNotchSupport(boolean isNotch);

    void addInterceptor(IconViewInterceptor interceptor);

    void handleTouchEvent(View view, MotionEvent event);

    void correctLocation(View iconView, Point point);

    void forceCorrectLocation(View iconView, Point point);

    /** The usable screen area found by the last correction that applied. */
    Rect getScreenRect();

    interface IconViewTouchCallback {
        void onClick(View displayedIconView);

        void onTouchDown();

        void onTouchMove(int positionX, int positionY);

        /** edge: 0 left, 1 right, 2 top, 3 bottom. */
        void onTouchUp(int positionX, int positionY, int edge);

        void onCancel();
    }
}
