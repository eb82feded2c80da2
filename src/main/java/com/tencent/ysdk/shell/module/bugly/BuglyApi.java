/*
 * A lazily created singleton that forwards a BuglyListener to the module registered under the name
 * "bugly" in ModuleManager. The module is looked up on first use and cached once found. If no
 * module is found, the call only logs an error.
 */
package com.tencent.ysdk.shell.module.bugly;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion(value = "1.0.0")
public class BuglyApi {
    private final static String TAG = "YSDK.BuglyApi";
    private BuglyInterface buglyInterfaceImp = null;
    /**
     * volatile, so a thread that sees a non-null instance also sees it fully constructed under
     * double-checked locking.
     */
    private static volatile BuglyApi instance;

    private BuglyApi() {
    }

    public static BuglyApi getInstance() {
        // The first check avoids locking after creation. The second check, inside the lock, stops
        // two threads from each creating an instance.
        if (instance == null) {
            synchronized (BuglyApi.class) {
                if (instance == null) {
                    instance = new BuglyApi();
                }
            }
        }
        return instance;
    }

    /**
     * Only a found module is cached, so while the module is missing the lookup repeats on every
     * call.
     */
    private BuglyInterface getOrLoadBuglyInnerInterface() {
        if (buglyInterfaceImp != null) {
            return buglyInterfaceImp;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("bugly");
            // instanceof is also false for a null module, so a missing or wrongly typed module
            // leaves the field null.
            if (module instanceof BuglyInterface) {
                buglyInterfaceImp = (BuglyInterface) module;
            }
        }
        return buglyInterfaceImp;
    }

    public void setBuglyListener(BuglyListener listener){
        BuglyInterface innerInterface = getOrLoadBuglyInnerInterface();
        if(innerInterface != null){
            innerInterface.setBuglyListener(listener);
        }else {
            // The listener is dropped, and an error is logged through the shared notify message.
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setBuglyListener"));
        }
    }
}
