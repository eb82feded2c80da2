/*
 * Stand-in for the MSDK HTTP DNS resolver (not the real library): resolves with the system's
 * InetAddress within the timeout given to init and answers "<v4>;<v6>", with "0" for a family
 * that has no address.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MSDKDnsResolver {

    private static final String TAG = "MSDKDnsResolver";
    private static final MSDKDnsResolver sInstance = new MSDKDnsResolver();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private volatile int mTimeoutMs = 1000;
    private volatile boolean mDebug;
    private volatile String mOpenId;

    public static MSDKDnsResolver getInstance() {
        return sInstance;
    }

    public void init(Context context, String appKey, boolean debug, int timeoutMs) {
        mDebug = debug;
        mTimeoutMs = timeoutMs;
    }

    /** The user id sent with lookups; kept, since the system resolver takes none. */
    public void WGSetDnsOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAddrByName(final String domain) {
        String v4 = "0";
        String v6 = "0";
        try {
            InetAddress[] addresses = mExecutor.submit(new Callable<InetAddress[]>() {
                @Override
                public InetAddress[] call() throws Exception {
                    return InetAddress.getAllByName(domain);
                }
            }).get(mTimeoutMs, TimeUnit.MILLISECONDS);
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address && "0".equals(v4)) {
                    v4 = address.getHostAddress();
                } else if (address instanceof Inet6Address && "0".equals(v6)) {
                    v6 = address.getHostAddress();
                }
            }
        } catch (Exception e) {
            if (mDebug) {
                Log.d(TAG, "no address for " + domain + ": " + e);
            }
        }
        return v4 + ";" + v6;
    }
}
