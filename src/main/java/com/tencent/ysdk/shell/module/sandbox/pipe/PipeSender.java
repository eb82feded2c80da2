/*
 * Sends events to the sandbox host as broadcasts and turns its answers into string maps.
 * sendIPCEvent registers the answer receiver on the current application context before it
 * broadcasts, and listen registers at most once per context. Answers arrive through onHostAnswer,
 * which forwards only the ones carrying callback_cmd to SandboxPayModule. The instance is a lazy
 * singleton, so all senders share the one registration record.
 */
package com.tencent.ysdk.shell.module.sandbox.pipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;

import java.util.HashMap;
import java.util.Map;

/**
 * IPC to the sandbox host, the program the game runs inside. An event goes out as a broadcast
 * (ACTION_EVENT, the event id and its string parameters, the sender's package); the host answers
 * with ACTION_CALLBACK addressed to this package. An answer that names a "callback_cmd" is a pay
 * result and goes to SandboxPayModule.
 */
public class PipeSender {
    public static final String TAG = "sandbox_pipe";
    public static final String ACTION_EVENT = "com.tencent.ysdk.sandbox.action.EVENT";
    public static final String ACTION_CALLBACK = "com.tencent.ysdk.sandbox.action.CALLBACK";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_PARAMS = "params";

    private static volatile PipeSender instance;

    /**
     * Context that the callback receiver was last registered on; listen compares against it by
     * identity.
     */
    private Context mReceiverContext;

    private PipeSender() {
    }

    public static PipeSender getInstance() {
        if (instance == null) {
            synchronized (PipeSender.class) {
                if (instance == null) {
                    instance = new PipeSender();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the event to the host; params may be null.
     */
    public void sendIPCEvent(int event, Map<String, String> params) {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            Logger.e(TAG, "no context, event " + event + " not sent");
            return;
        }
        // Registering before sendBroadcast means an answer the host sends straight back still
        // finds a receiver.
        listen(context);
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Only string values travel; onHostAnswer reads them back with getString.
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        Intent intent = new Intent(ACTION_EVENT);
        intent.putExtra(EXTRA_EVENT, event);
        // The sender's package name lets the host address its ACTION_CALLBACK answer to this app.
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_PARAMS, bundle);
        Logger.d(TAG, "send event " + event);
        context.sendBroadcast(intent);
    }

    /**
     * synchronized so that threads sending at the same time register at most one receiver for the
     * same context.
     */
    private synchronized void listen(Context context) {
        if (mReceiverContext == context) {
            return;
        }
        mReceiverContext = context;
        IntentFilter filter = new IntentFilter(ACTION_CALLBACK);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onHostAnswer(intent);
            }
        };
        // From Android 13 registerReceiver takes an export flag; RECEIVER_EXPORTED lets broadcasts
        // from outside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void onHostAnswer(Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS);
        Map<String, String> answer = new HashMap<String, String>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                answer.put(key, bundle.getString(key));
            }
        }
        // A missing event id reads as 0 and is only logged.
        int event = intent.getIntExtra(EXTRA_EVENT, 0);
        Logger.d(TAG, "host answered event " + event + ": " + answer.keySet());
        // Answers without callback_cmd are logged and then dropped.
        if (answer.containsKey("callback_cmd")) {
            SandboxPayModule.getInstance().sendPayCallback(answer);
        }
    }
}
