package com.prireza.interf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A channel manager's set-up and the game activity's lifecycle, which XAMain passes to every
 * registered manager that implements it.
 */
public interface XALifeCycleInterf {

    /** Reads the manager's settings from the game; true when they are usable. */
    boolean initParams(JSONObject params);

    void init(JSONObject params);

    boolean inited();

    /** One of the XAConstants state codes, sent beside the matching callback. */
    void lifeCycle(int state);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();
}
