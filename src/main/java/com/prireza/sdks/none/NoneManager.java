package com.prireza.sdks.none;

/**
 * Manager of channel 0, the build without a channel SDK. It is registered so that the channel id
 * is known, and it takes no request.
 */
public class NoneManager {

    private static NoneManager xamanager = null;

    public static NoneManager sharedManager() {
        if (xamanager == null) {
            xamanager = new NoneManager();
        }
        return xamanager;
    }
}
