/*
 * Adapts the program's generic lifecycle and statistics interfaces to the ThinkingAnalytics SDK.
 * The shared instance gets its activity from XAMain when it is first created, initParams then
 * stores the app id and server URL, and init uses both to create the SDK instance that every later
 * call relies on. Data arrives through upload as a JSON string under "eventValues". Depending on
 * "eventType", it is either tracked as a named event, with super properties, auto tracking and
 * identity handling done first, or written as user properties. The lifecycle callbacks are left
 * empty.
 */
package com.prireza.sdks.ta;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.prireza.interf.XALifeCycleInterf;
import com.prireza.interf.XAStatInterf;
import com.prireza.main.XAMain;
import com.prireza.util.XALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaManager implements
XALifeCycleInterf,
XAStatInterf {
  private Activity activity;

  private ThinkingAnalyticsSDK instance;

  private String TaServerUrl;
  private String TaAppId;

  /**
   * Set only by init and reported by inited. It stays false until init has run.
   */
  private boolean _enabled = false;

  private static TaManager xamanager = null;

  /**
   * Turns on automatic install, start, end and crash events for the SDK instance tied to TaAppId.
   * It runs on every track upload, not just once.
   */
  private void autoCollector(){
    List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
    eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
    eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
    eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
    eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
    ThinkingAnalyticsSDK.sharedInstance(activity, TaAppId).enableAutoTrack(eventTypeList);
  }

  /**
   * Copies eleven fields as strings. If a key is missing, getString throws and copying stops, but
   * the keys already copied are still applied. For example, a missing "role_id" keeps server_id
   * through channel_id and drops the rest.
   */
  private void setSuperProperties(JSONObject jsonObject){
    JSONObject superProperties = new JSONObject();
    try {
      superProperties.put("server_id", jsonObject.getString("server_id"));
      superProperties.put("server_name", jsonObject.getString("server_name"));
      superProperties.put("account_id", jsonObject.getString("account_id"));
      superProperties.put("channel_id", jsonObject.getString("channel_id"));
      superProperties.put("role_id", jsonObject.getString("role_id"));
      superProperties.put("role_name", jsonObject.getString("role_name"));
      superProperties.put("level", jsonObject.getString("level"));
      superProperties.put("vip_level", jsonObject.getString("vip_level"));
      superProperties.put("total_fight", jsonObject.getString("total_fight"));
      superProperties.put("coins_amount", jsonObject.getString("coins_amount"));
      superProperties.put("diamond_amount", jsonObject.getString("diamond_amount"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Calls instance, so it throws a NullPointerException if init has not run; upload's catch-all
    // absorbs that.
    instance.setSuperProperties(superProperties);
  }

  /**
   * Binds XAMain.activity only when the singleton is first created. A later activity reaches this
   * object only through setActivity.
   */
  public static TaManager sharedManager(){
    if (xamanager == null){
      xamanager = new TaManager();
      xamanager.setActivity(XAMain.activity);
    }
    return xamanager;
  }
  /**
   * For "app_login" it re-identifies with the SDK's current distinct id. For "role_login" it logs
   * in with "#account_id", a key distinct from the "account_id" used in the super properties. Any
   * other event id does nothing here.
   */
  private void trackByEvent(JSONObject jsonObject, String event_id){
    try {
      if (event_id.equals("app_login")){
        String distinctId = instance.getDistinctId();
        ThinkingAnalyticsSDK.sharedInstance(activity, TaAppId).identify(distinctId);
      }
      if (event_id.equals("role_login")){
        instance.login(jsonObject.getString("#account_id"));
      }
    }catch (JSONException e){
      e.printStackTrace();
    }
  }
  /**
   * Removes the bookkeeping keys from the caller's object, then writes the rest as user
   * properties. The listed ids use user_setOnce, which records a value only once; every other id
   * uses user_set, which overwrites.
   */
  private void user_set(JSONObject jsonObject, String event_id){
    try {
      jsonObject.remove("event_id");
      jsonObject.remove("ServerTime");
      jsonObject.remove("event_time");
      switch (event_id){
        case "first_charge_time":
        case "role_create_time":
        case "uid":
        case "is_old_player":
        case "channel_id":
        case "first_charge_amount":
        case "platform_id":
        case "first_vip_level_up_time":
        case "country":
        case "server_id":
        case "account_register_time":
          instance.user_setOnce(jsonObject);
          break;
        default:
          instance.user_set(jsonObject);
      }
    }catch (java.lang.Exception e){
      e.printStackTrace();
    }
  }
  @Override
  public void init(JSONObject config) {
    // Depends on the activity from sharedManager and on TaAppId and TaServerUrl from initParams,
    // so initParams has to run first.
    instance = ThinkingAnalyticsSDK.sharedInstance(activity, TaAppId, TaServerUrl);
    ThinkingAnalyticsSDK.enableTrackLog(true);
    _enabled = true;
  }

  @Override
  public boolean initParams(JSONObject params) {
      XALog.I("ContentValues initParams");
      // If "TaAppId" is missing, neither field is set. If only "TaServerUrl" is missing, it keeps
      // its earlier value. Either way the method still returns true.
      try{
        TaAppId = params.getString("TaAppId");
        TaServerUrl = params.getString("TaServerUrl");
      }catch(JSONException e) {
        e.printStackTrace();
      }
      return true;
  }

  @Override
  public boolean inited() {
    return _enabled;
  }

  @Override
  public void lifeCycle(int lifeCycleType) {

  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onRestart() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {
  
  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {

  }

  @Override
  public void onNewIntent(Intent intent) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

  }

  @Override
  public void onBackPressed() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

  }

  public void setActivity(Activity context) {
    activity = context;
  }
  @Override
  public void upload(JSONObject data) {
    XALog.I("TaManager upload: " + data);
    try{
      String eventType = data.getString("eventType");
      // An upload without "eventValues" is ignored silently, after "eventType" has been read; a
      // missing "eventType" throws first.
      if (!(data.has("eventValues"))){
        return ;
      }
      String newValues = data.getString("eventValues");
      // "eventValues" holds a JSON document as a string, so it is parsed into its own object.
      JSONObject jsonObject = new JSONObject(newValues);
      String event_id;
      if (eventType.equals("ta_track_upload")) {
        event_id = jsonObject.getString("event_id");
        // A missing or non-numeric ServerTime throws before anything is tracked, which aborts the
        // upload.
        long st = jsonObject.getLong("ServerTime");
        ThinkingAnalyticsSDK.calibrateTime(st);
        // Super properties and identity are set before track, so this event already carries them.
        setSuperProperties(jsonObject);
        autoCollector();
        trackByEvent(jsonObject, event_id);
        // These keys are removed only after being read, so the tracked properties exclude them.
        jsonObject.remove("event_id");
        jsonObject.remove("ServerTime");
        jsonObject.remove("event_time");
        instance.track(event_id, jsonObject);
      }else if (eventType.equals("ta_property_upload")){
        event_id = jsonObject.getString("event_id");
        long st = jsonObject.getLong("ServerTime");
        ThinkingAnalyticsSDK.calibrateTime(st);
        user_set(jsonObject, event_id);
      }
    }catch (java.lang.Exception e){
      e.printStackTrace();
    }
  }
}
