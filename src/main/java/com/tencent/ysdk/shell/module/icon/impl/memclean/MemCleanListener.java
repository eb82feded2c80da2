package com.tencent.ysdk.shell.module.icon.impl.memclean;

import java.util.ArrayList;

/**
 * Results of a memory scan and clean, told on the worker thread that ran them.
 */
public interface MemCleanListener {
    /** The background apps found, with their memory in bytes. */
    void onScanFinished(ArrayList<MemCleanAppInfo> appInfos);

    /** The bytes the clean frees. */
    void onCleanFinished(long freedBytes);
}
