package com.prireza.interf;

import org.json.JSONObject;

/**
 * A channel that records the game's analytics events.
 */
public interface XAStatInterf {

    void upload(JSONObject data);
}
