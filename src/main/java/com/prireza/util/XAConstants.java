/*
 * Shared integer codes: channel flags such as CHANNEL_YSDK, and lifecycle states numbered 1 to 6.
 */
package com.prireza.util;

public class XAConstants {
    public static final int CHANNEL_NONE = 0;
    /**
     * Returned by YSDKManager.getChannelFlag.
     */
    public static final int CHANNEL_YSDK = 11;
    public static final int CHANNEL_TAPDB = 201;
    public static final int CHANNEL_TA = 211;

    public static final int onStart = 1;
    public static final int onResume = 2;
    public static final int onPause = 3;
    public static final int onStop = 4;
    public static final int onDestroy = 5;
    public static final int onRestart = 6;

}
