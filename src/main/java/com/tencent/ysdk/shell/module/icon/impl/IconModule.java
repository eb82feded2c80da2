/*
 * Drives the floating icon from login events. init registers this module as the inner login
 * listener. A successful login then sends get_menu, and the reply is stored in FloatMenu before it
 * decides whether the icon shows and the flip listener is armed, both on the UI thread. A logout,
 * or the destroy of the activity the SDK holds, runs closeIcon, which stops the flip sensor,
 * clears its listener and closes every icon view. onResume resumes the sensor and onPause removes
 * its listener, so the three lifecycle calls and the menu reply share the FlipSensorManager and
 * IconManager singletons.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.app.Activity;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.request.FlipListener;
import com.tencent.ysdk.shell.module.icon.impl.request.FlipSensorManager;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuRequest;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

/**
 * The floating icon module. After a login it asks the server for the menu and shows the icon; a
 * logout, or the destroy of the activity it shows on, closes every icon view. While the icon is
 * shown, turning the phone over twice brings back an icon the user closed.
 */
public class IconModule extends Module implements UserInnerLoginListener {
    private static final String TAG = "YSDK_ICON_MODULE";
    /**
     * The login type a UserLoginRet carries for a logout. A failed login of any other type leaves
     * the icon as it is.
     */
    private static final int LOGIN_TYPE_LOGOUT = 3;

    /**
     * A flip reopens the icon with no icon URL. The call is posted to the UI thread, as every icon
     * view change in this module is.
     */
    private final FlipListener mFlipListener = new FlipListener() {
        @Override
        public void onFlip() {
            YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    IconManager.getInstance().showIconWindow(null);
                }
            });
        }
    };

    public IconModule() {
        this.name = "icon";
    }

    @Override
    public void init() {
        // Registering here is what makes OnLoginNotify, and with it every menu request, happen.
        UserApi.setUserInnerLoginListener(this);
        // In debug builds a debug icon is also shown on the activity the SDK currently holds.
        if (YSDKSystem.getInstance().isDebug()) {
            DebugViewManager.getInstance().showDebugIconView(YSDKSystem.getInstance().getActivity());
        }
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        if (ret == null) {
            return;
        }
        // Only ret 0 with flag 0 counts as a login. For example, ret 0 with flag 1 falls to the
        // logout check and, unless its type is 3, does nothing.
        if (ret.ret == 0 && ret.flag == 0) {
            requestMenu(ret);
        } else if (ret.getLoginType() == LOGIN_TYPE_LOGOUT) {
            Logger.d(TAG, "logout, close icon");
            YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    closeIcon();
                }
            });
        }
    }

    /**
     * Sends back the menu tag kept from the previous reply, together with the platform, open id
     * and access token of this login.
     */
    private void requestMenu(UserLoginRet ret) {
        GetMenuRequest request = new GetMenuRequest(ePlatform.getEnum(ret.platform), ret.open_id,
                ret.getAccessToken(), FloatMenu.getMenuInstance().getMenuTag(),
                new HttpResponseHandler<GetMenuResponse>() {
                    @Override
                    public void onResponse(final GetMenuResponse response) {
                        Logger.d(TAG, "get_menu " + response.toString() + " items " + response.mItems.size());
                        // The reply is stored before the show check, so the menu items and red dot
                        // are refreshed even when the icon must stay hidden.
                        FloatMenu.getMenuInstance().setMenu(response);
                        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
                            return;
                        }
                        // Showing the icon and registering the flip listener happen together, so
                        // flips only restore the icon after a reply has allowed it.
                        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                IconManager.getInstance().showIconWindow(response.mIconUrl);
                                FlipSensorManager.getInstance().regFlipListener(mFlipListener);
                            }
                        });
                    }
                });
        YSDKServer.getInstance().doRequest(request);
    }

    /**
     * Clearing the flip listener means the icon can only come back through the next successful
     * menu reply.
     */
    private void closeIcon() {
        FlipSensorManager.getInstance().onPause();
        FlipSensorManager.getInstance().regFlipListener(null);
        IconManager.getInstance().closeAllView();
    }

    public void onResume(Activity activity) {
        FlipSensorManager.getInstance().onResume();
    }

    public void onPause(Activity activity) {
        // Pause removes the flip listener instead of pausing the sensor. In this module only a new
        // menu reply registers it again, because onResume does not.
        FlipSensorManager.getInstance().removeFlipListener();
    }

    public void onDestroy(Activity activity) {
        // Only the activity the SDK holds closes the icon; destroying any other activity leaves it
        // open.
        if (activity == YSDKSystem.getInstance().getActivity()) {
            closeIcon();
        }
    }
}
