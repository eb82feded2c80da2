/*
 * Reduces an activity's screenOrientation to three directions, each with a fixed int code from
 * val().
 */
package com.tencent.ysdk.shell.framework.common;

import android.content.pm.ActivityInfo;

/**
 * The game's screen direction, from its activity's screenOrientation.
 */
public enum EnumScreenDir {
    /**
     * val() returns these fixed codes rather than ordinal(), so reordering the constants keeps the
     * codes.
     */
    SENSOR(0),
    LANDSCAPE(1),
    PORTRAIT(2);

    private final int mValue;

    EnumScreenDir(int value) {
        mValue = value;
    }

    public int val() {
        return mValue;
    }

    /**
     * The landscape orientations give LANDSCAPE, the portrait ones PORTRAIT, all others SENSOR.
     */
    public static EnumScreenDir getEnum(ActivityInfo activityInfo) {
        // A null ActivityInfo falls to SENSOR, like unspecified, sensor or full-sensor
        // orientations do below.
        if (activityInfo == null) {
            return SENSOR;
        }
        switch (activityInfo.screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return PORTRAIT;
            // Also covers behind, locked and nosensor, which name no fixed side here.
            default:
                return SENSOR;
        }
    }
}
