package com.tencent.ysdk.shell.module.report.impl;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One report item: the bundle's string values by key. Serializable, so it can wait in the
 * report_cgi table.
 */
public class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;

    public final HashMap<String, String> attrs = new HashMap<>();

    public BaseData(Bundle bundle) {
        for (String key : bundle.keySet()) {
            attrs.put(key, bundle.getString(key));
        }
    }
}
