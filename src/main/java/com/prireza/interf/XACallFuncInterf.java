package com.prireza.interf;

import org.json.JSONObject;

/**
 * Named calls the game makes to a channel ({funcName: ...}); the answer goes back as text.
 */
public interface XACallFuncInterf {

    String callFunc(JSONObject params);
}
