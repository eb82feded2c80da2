package com.tencent.ysdk.shell.module.h5game;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;

/**
 * Module "h5game", loaded at init; nothing asks more of it.
 */
public class H5GameModule extends Module {

    public H5GameModule() {
        this.name = "h5game";
    }

    @Override
    public void init() {
        Logger.d("YSDK_H5GAME", "h5game module init");
    }
}
