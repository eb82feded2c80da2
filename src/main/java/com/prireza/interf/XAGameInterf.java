package com.prireza.interf;

import org.json.JSONObject;

/**
 * The account side of a channel: login, logout, exit and the player's data.
 */
public interface XAGameInterf {

    void login(JSONObject params);

    void logout();

    void exit();

    void upUserInfo(JSONObject params);

    /** The channel id the manager stands for (XAConstants). */
    int getChannelFlag();
}
