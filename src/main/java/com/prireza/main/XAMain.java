/*
 * Routes the game's requests and the game activity's lifecycle to the channel managers, and
 * carries their answers back to the script side. setUp stores the activity and the bridge, then
 * registration fills sManagers, keyed by channel id and kept in registration order. callManager
 * finds one manager by id and runs the call through whichever of its interfaces declares that
 * name. The lifecycle forwarders walk every manager in registration order. dybCallback sends
 * managers' results through the stored bridge.
 */
package com.prireza.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prireza.interf.XACallFuncInterf;
import com.prireza.interf.XAGameInterf;
import com.prireza.interf.XALifeCycleInterf;
import com.prireza.interf.XAStatInterf;
import com.prireza.interf.XAWorkInterf;
import com.prireza.util.XAConstants;
import com.prireza.util.XALog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's entry to the channel SDKs. The engine's activity calls setUp with itself and its
 * script bridge, then hands each game request to callManager and passes its lifecycle on. The
 * managers answer the game through dybCallback.
 */
public class XAMain {

    /** The game's script side; every callback goes to it as (object, method, JSON text). */
    public interface ScriptBridge {
        void sendMessage(String objName, String method, String message);
    }

    /**
     * Default target used by the one-argument dybCallback; the game's script side must have an
     * object and method under these names to receive it.
     */
    private static final String CALLBACK_OBJECT = "mSDK";
    private static final String CALLBACK_METHOD = "OnGameSdkCallback";

    /**
     * Null until setUp runs; everything that reads it depends on setUp having been called first.
     */
    public static Activity activity;

    /**
     * Null before setUp, and then dybCallback only logs, so any callback made earlier is lost.
     */
    private static ScriptBridge sBridge;

    /** Channel id to manager, in registration order. */
    private static final Map<Integer, Object> sManagers = new LinkedHashMap<>();

    /**
     * Keeps the game activity and the bridge, then registers the managers; activity must be set
     * first, because the managers capture it when they are created.
     */
    public static void setUp(Activity gameActivity, ScriptBridge bridge) {
        activity = gameActivity;
        sBridge = bridge;
        new ManagerRegister().registerMangerList();
    }

    /**
     * Putting an id that is already registered replaces its manager, but LinkedHashMap keeps the
     * entry in its first position, so the lifecycle order does not change.
     */
    public static void registerWorkManger(int channelId, Object manager) {
        sManagers.put(channelId, manager);
        XALog.I("registerWorkManger " + channelId + ": " + manager.getClass().getSimpleName());
    }

    /**
     * Hands one game request to the manager registered under channelId, through the interface
     * that declares the call. Booleans and numbers come back as text; a call the manager does not
     * take, or an unknown channel, gives "".
     */
    public static String callManager(int channelId, String call, JSONObject params) {
        // An unknown id gives null, which fails every instanceof below, so the call ends at the
        // log line and returns "".
        Object manager = sManagers.get(channelId);
        // No call name appears in two interfaces, so the order of these blocks never changes which
        // method runs; a name the manager's interfaces lack falls through every block.
        if (manager instanceof XALifeCycleInterf) {
            XALifeCycleInterf lifeCycle = (XALifeCycleInterf) manager;
            // call must not be null here, because switching on a null String throws
            // NullPointerException.
            switch (call) {
                case "initParams":
                    // The boolean comes back as the text "true" or "false".
                    return String.valueOf(lifeCycle.initParams(params));
                case "init":
                    lifeCycle.init(params);
                    // Void calls return "", the same text as an unhandled call, so the game cannot
                    // tell the two apart from the result.
                    return "";
                case "inited":
                    return String.valueOf(lifeCycle.inited());
                // Not a lifecycle call; the checks for the other interfaces follow.
                default:
                    break;
            }
        }
        if (manager instanceof XAGameInterf) {
            XAGameInterf game = (XAGameInterf) manager;
            switch (call) {
                case "login":
                    game.login(params);
                    return "";
                case "logout":
                    game.logout();
                    return "";
                case "exit":
                    game.exit();
                    return "";
                case "upUserInfo":
                    game.upUserInfo(params);
                    return "";
                case "getChannelFlag":
                    // For example, a manager whose flag is 201 gives "201".
                    return String.valueOf(game.getChannelFlag());
                default:
                    break;
            }
        }
        if (manager instanceof XAWorkInterf) {
            XAWorkInterf work = (XAWorkInterf) manager;
            if ("workParams".equals(call)) {
                return String.valueOf(work.workParams(params));
            } else if ("work".equals(call)) {
                work.work();
                return "";
            }
        }
        if (manager instanceof XAStatInterf && "upload".equals(call)) {
            ((XAStatInterf) manager).upload(params);
            return "";
        }
        if (manager instanceof XACallFuncInterf && "callFunc".equals(call)) {
            return ((XACallFuncInterf) manager).callFunc(params);
        }
        // Reached for an unknown channel, a name none of the manager's interfaces declares, or a
        // manager that implements no interface at all.
        XALog.I("channel " + channelId + " takes no " + call);
        return "";
    }

    public static void dybCallback(JSONObject data) {
        dybCallback(CALLBACK_OBJECT, CALLBACK_METHOD, data);
    }

    /**
     * The callback is always logged, but it reaches the bridge only after setUp; the bridge gets
     * the JSON as compact text.
     */
    public static void dybCallback(String objName, String method, JSONObject data) {
        XALog.I("dybCallback " + objName + "." + method + " " + data);
        if (sBridge != null) {
            sBridge.sendMessage(objName, method, data.toString());
        }
    }

    /**
     * A new list on each call, in registration order, holding only the managers that implement
     * XALifeCycleInterf; managers that take no lifecycle calls are skipped.
     */
    private static List<XALifeCycleInterf> lifeCycleManagers() {
        List<XALifeCycleInterf> list = new ArrayList<>();
        for (Object manager : sManagers.values()) {
            if (manager instanceof XALifeCycleInterf) {
                list.add((XALifeCycleInterf) manager);
            }
        }
        return list;
    }

    /**
     * Only start, restart, resume, pause, stop and destroy also send a lifeCycle state code;
     * onCreate and the calls after onDestroy do not.
     */
    public static void onCreate(Bundle savedInstanceState) {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onCreate(savedInstanceState);
        }
    }

    public static void onStart() {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            // Each manager gets the callback, then its state code, before the next manager gets
            // either.
            manager.onStart();
            manager.lifeCycle(XAConstants.onStart);
        }
    }

    public static void onRestart() {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onRestart();
            manager.lifeCycle(XAConstants.onRestart);
        }
    }

    public static void onResume() {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onResume();
            manager.lifeCycle(XAConstants.onResume);
        }
    }

    public static void onPause() {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onPause();
            manager.lifeCycle(XAConstants.onPause);
        }
    }

    public static void onStop() {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onStop();
            manager.lifeCycle(XAConstants.onStop);
        }
    }

    public static void onDestroy() {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onDestroy();
            manager.lifeCycle(XAConstants.onDestroy);
        }
    }

    public static void onNewIntent(Intent intent) {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onSaveInstanceState(outState);
        }
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onRestoreInstanceState(savedInstanceState);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onConfigurationChanged(newConfig);
        }
    }

    public static void onBackPressed() {
        for (XALifeCycleInterf manager : lifeCycleManagers()) {
            manager.onBackPressed();
        }
    }
}
