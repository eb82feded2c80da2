/*
 * Keeps a list of receiver and filter pairs in one process-wide instance and delivers intents to
 * them without going through the system. sendBroadcast matches the intent against the list under
 * its lock, then posts one task to the main looper that calls each matched receiver in turn, so
 * delivery happens after the call returns.
 */
package com.tencent.ysdk.shell.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process only. A sent intent reaches every receiver whose filter matches
 * it, later, on the main thread, in the order the receivers registered.
 */
public class LocalBroadcastManager {
    private static final String TAG = "LocalBroadcastManager";
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler;
    /**
     * Guarded by its own monitor; the same receiver may be added more than once and then hears a
     * matching intent once per entry.
     */
    private final List<Registration> mRegistrations = new ArrayList<Registration>();

    private static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                // Keeps the application context rather than the caller's, and only the first
                // call's context is used; later contexts are ignored.
                sInstance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mRegistrations) {
            // Walks from the end so removing entry i does not shift entries not yet checked;
            // compares by identity and drops every entry of that receiver.
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                if (mRegistrations.get(i).receiver == receiver) {
                    mRegistrations.remove(i);
                }
            }
        }
    }

    /**
     * Returns whether any receiver matched.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        synchronized (mRegistrations) {
            for (Registration registration : mRegistrations) {
                int match = registration.filter.match(intent.getAction(),
                        intent.resolveTypeIfNeeded(mAppContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), TAG);
                // IntentFilter.match returns a negative code when action, type, scheme, data or
                // category fails, and a positive match quality otherwise.
                if (match >= 0) {
                    targets.add(registration.receiver);
                }
            }
        }
        if (targets.isEmpty()) {
            Logger.d(TAG, "no receiver for " + intent.getAction());
            return false;
        }
        // targets is fixed before posting, so a receiver unregistered after this call still gets
        // this intent.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(mAppContext, intent);
                }
            }
        });
        return true;
    }
}
