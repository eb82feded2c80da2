package com.prireza.sdks.tapdb;

/**
 * Manager of channel 201 (TapDB). This build carries no TapDB library, so the manager is only
 * registered under its id and takes no request.
 */
public class TapDBManager {

    private static TapDBManager xamanager = null;

    public static TapDBManager sharedManager() {
        if (xamanager == null) {
            xamanager = new TapDBManager();
        }
        return xamanager;
    }
}
