package com.tencent.ysdk.module.immersiveicon;

/**
 * Told when a feature of the immersive icon gets or loses its red point.
 */
public interface OnStateChangeListener {
    void onStateChange(String tag, boolean hasNew);
}
