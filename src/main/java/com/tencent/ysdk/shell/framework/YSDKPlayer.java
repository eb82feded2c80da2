/*
 * Holds the nickname of the signed-in player in a lazily created singleton for other SDK parts to
 * read.
 */
package com.tencent.ysdk.shell.framework;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * The signed-in player's profile, as the relation query returned it.
 */
public class YSDKPlayer {
    /**
     * volatile plus the locked second check in getInstance make every thread share one fully built
     * instance.
     */
    private static volatile YSDKPlayer instance;

    private String mNickName = "";

    public static YSDKPlayer getInstance() {
        if (instance == null) {
            synchronized (YSDKPlayer.class) {
                if (instance == null) {
                    instance = new YSDKPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps only the nickname; open id and picture are just logged.
     */
    public synchronized void setPlayerInfo(String openId, String nickName, String pictureUrl) {
        mNickName = nickName;
        Logger.d("YSDKPlayer", "player " + openId + " " + nickName + " " + pictureUrl);
    }

    public synchronized String getNickName() {
        return mNickName;
    }
}
