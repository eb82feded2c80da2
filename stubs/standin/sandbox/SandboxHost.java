/*
 * Stand-in for the sandbox host (not the real program): the program a game runs inside. It hears
 * the game's IPC events (PipeSender's broadcasts) and answers each one: 303 (WX login not
 * supported) and 401 (no login info) are acknowledged; a pay request (256 game currency, 4096
 * goods) is answered as a pay that did not happen (the host charges nothing), or with
 * MidasPayNeedLogin when the request asks for login info the game did not send.
 * Start it with SandboxHost.start(context) in the process that plays the host.
 */
package standin.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class SandboxHost {
    private static final String ACTION_EVENT = "com.tencent.ysdk.sandbox.action.EVENT";
    private static final String ACTION_CALLBACK = "com.tencent.ysdk.sandbox.action.CALLBACK";

    private static SandboxHost sRunning;

    private final List<Integer> mEvents = new ArrayList<>();

    private SandboxHost() {
    }

    public static synchronized SandboxHost start(Context context) {
        if (sRunning == null) {
            sRunning = new SandboxHost();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    sRunning.answer(c, intent);
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_EVENT);
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
        return sRunning;
    }

    /** The events heard so far, in order. */
    public synchronized List<Integer> events() {
        return new ArrayList<>(mEvents);
    }

    private void answer(Context context, Intent intent) {
        int event = intent.getIntExtra("event", 0);
        String pkg = intent.getStringExtra("package");
        Bundle params = intent.getBundleExtra("params");
        synchronized (this) {
            mEvents.add(event);
        }
        System.out.println("[sandbox host] event " + event + " from " + pkg);
        Bundle reply = new Bundle();
        try {
            if (event == 256 || event == 4096) {
                boolean needLogin = params != null && "true".equals(params.getString("need_login_info"));
                if (needLogin && TextUtils.isEmpty(params.getString("openid"))) {
                    reply.putString("callback_cmd", "MidasPayNeedLogin");
                } else {
                    JSONObject response = new JSONObject();
                    response.put("resultCode", 2);
                    response.put("payState", 1);
                    response.put("resultMsg", "the sandbox host charged nothing for payid "
                            + (params == null ? "" : params.getString("payid")));
                    response.put("mAPPurchase", new JSONObject());
                    reply.putString("callback_cmd", "MidasPayCallBack");
                    reply.putString("APMidasResponse", response.toString());
                }
            } else {
                reply.putString("result", "received");
            }
        } catch (Exception e) {
            reply.putString("result", "error " + e);
        }
        Intent callback = new Intent(ACTION_CALLBACK);
        callback.setPackage(pkg);
        callback.putExtra("event", event);
        callback.putExtra("params", reply);
        context.sendBroadcast(callback);
    }
}
