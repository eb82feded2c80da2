package com.tencent.ysdk.shell.libware.device.notch;

import android.app.Activity;

/**
 * Reads the display cutout of an activity's window.
 */
public interface INotch {
    NotchInfo getNotchInfo(Activity activity);
}
