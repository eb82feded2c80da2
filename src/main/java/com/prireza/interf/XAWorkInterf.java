package com.prireza.interf;

import org.json.JSONObject;

/**
 * A channel's payment: workParams stores the order, work starts it.
 */
public interface XAWorkInterf {

    boolean workParams(JSONObject params);

    void work();
}
