package com.tencent.ysdk.shell.libware.device.notch;

import android.graphics.Rect;

/**
 * The display cutout of a window: whether there is one, and its bounds in window pixels.
 */
public class NotchInfo {
    private final boolean mHasNotch;
    private final Rect mRect;

    public NotchInfo(boolean hasNotch, Rect rect) {
        mHasNotch = hasNotch;
        mRect = rect == null ? new Rect() : rect;
    }

    public boolean hasNotch() {
        return mHasNotch;
    }

    public Rect getRect() {
        return mRect;
    }
}
