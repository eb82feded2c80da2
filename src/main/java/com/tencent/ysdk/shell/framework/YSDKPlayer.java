package com.tencent.ysdk.shell.framework;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * The signed-in player's profile, as the relation query returned it.
 */
public class YSDKPlayer {
    private static volatile YSDKPlayer instance;

    private String mOpenId = "";
    private String mNickName = "";
    private String mPictureUrl = "";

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

    public synchronized void setPlayerInfo(String openId, String nickName, String pictureUrl) {
        mOpenId = openId;
        mNickName = nickName;
        mPictureUrl = pictureUrl;
        Logger.d("YSDKPlayer", "player " + mOpenId + " " + mNickName + " " + mPictureUrl);
    }

    public synchronized String getNickName() {
        return mNickName;
    }
}
