package com.tencent.ysdk.shell.module.immersiveicon.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The immersive icon: with its switch on, a login asks get_game_menu and listeners hear the red state. */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconModuleTest {

    @Test
    public void loginLoadsFeaturesAndListenersHearTheirRedState() throws Exception {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().onCreate(activity);
        StandInServer.start(StandInServer.DEFAULT_PORT);
        ImmersiveIconModule module = new ImmersiveIconModule();
        module.init();

        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = 1;
        ret.open_id = "open_immersive";
        for (UserInnerLoginListener listener : UserApi.getInnerLoginListener()) {
            if (listener.getClass().getEnclosingClass() == ImmersiveIconModule.class) {
                listener.OnLoginNotify(ret);
            }
        }

        final Map<String, Boolean> heard = new ConcurrentHashMap<>();
        long end = System.currentTimeMillis() + 10000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            module.regOnStateChangeListener((tag, hasNew) -> heard.put(tag, hasNew));
        }
        assertEquals(Boolean.TRUE, heard.get("gift"));
    }
}
