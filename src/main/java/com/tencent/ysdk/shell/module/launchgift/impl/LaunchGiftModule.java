package com.tencent.ysdk.shell.module.launchgift.impl;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;

/**
 * Module "launchGift", created on demand; nothing asks more of it.
 */
public class LaunchGiftModule extends Module {

    public LaunchGiftModule() {
        this.name = "launchGift";
    }

    @Override
    public void init() {
        Logger.d("YSDK_LAUNCH_GIFT", "launchGift module init");
    }
}
