package com.tencent.ysdk.shell.module.hades;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * The security component (SCFP) that the legacy config can name with a dex_info entry (url, md5,
 * main). This build runs no code fetched from the server: the entry is recorded and reported in
 * the log, and startSCFPSDK starts nothing else.
 */
public class HadesApi {

    private static final String TAG = "YSDK_HADES";

    private static volatile HadesApi instance;

    private final String mUrl;
    private final String mMd5;
    private final String mMain;

    private HadesApi(String url, String md5, String main) {
        mUrl = url;
        mMd5 = md5;
        mMain = main;
    }

    /**
     * True when the SDK has an application context to work in.
     */
    public static boolean checkEnv() {
        boolean ready = YSDKSystem.getInstance().getApplicationContext() != null;
        Logger.d(TAG, "checkEnv " + ready);
        return ready;
    }

    /**
     * The instance for this dex entry; a different entry replaces the recorded one.
     */
    public static synchronized HadesApi getInstance(String url, String md5, String main) {
        if (instance == null || !instance.mMd5.equals(md5)) {
            instance = new HadesApi(url, md5, main);
            Logger.d(TAG, "dex_info recorded: main=" + main + " md5=" + md5 + " url=" + url);
        }
        return instance;
    }

    public static void startSCFPSDK() {
        HadesApi current = instance;
        if (current == null) {
            Logger.d(TAG, "startSCFPSDK: no dex_info from the server");
        } else {
            Logger.d(TAG, "startSCFPSDK: dex " + current.mMain + " (" + current.mMd5 + ") is not run by this build");
        }
    }
}
