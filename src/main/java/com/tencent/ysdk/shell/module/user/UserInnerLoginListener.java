package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A listener inside the SDK (ads, immersive icon) that hears every login and logout result,
 * synchronously and before the game's listener.
 */
public interface UserInnerLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
