/*
 * Routes the SDK's public user calls (login, logout, lifecycle hooks, record queries) to the
 * module registered as "user" in ModuleManager, through one lazily created shared instance. Each
 * instance method resolves the module with getOrLoadUserInterface and delegates when it finds one.
 * Otherwise it logs a notice and returns a fallback such as ePlatform.None, null, "", false or a
 * record with ret 1. Two static parts need no instance: a shared queue of inner login listeners,
 * and reportGameRoleInfo, which sends role data straight to StatHelper. The only instance state is
 * the cached module and the resume flag read by getLoginRecord(UserLoginRet).
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@YSDKSupportVersion("1.0.0")
public class UserApi
{
    public static final String LOG_TAG = "YSDK UserAPI";
    /**
     * Volatile so that a thread passing the unlocked null test in getInstance sees a fully
     * constructed object.
     */
    private static volatile UserApi instance;
    /**
     * Shared by every caller through getInnerLoginListener; the concurrent queue lets listeners be
     * added and read from different threads without locking, and setUserInnerLoginListener keeps
     * it free of duplicates.
     */
    private static volatile ConcurrentLinkedQueue<UserInnerLoginListener> mInnerListener = new ConcurrentLinkedQueue<>();
    /**
     * Starts true in the constructor and is set true again by onResume once the module has handled
     * it; getLoginRecord(UserLoginRet) checks it before asking the module.
     */
    private boolean mIsResumed;
    /**
     * Cached "user" module; stays null until a lookup succeeds.
     */
    private UserInterface userInterfaceImp;

    private UserApi()
    {
        mIsResumed = true;
    }

    /**
     * Returns the live queue itself, so callers see the same listeners that
     * setUserInnerLoginListener adds.
     */
    public static ConcurrentLinkedQueue<UserInnerLoginListener> getInnerLoginListener()
    {
        return mInnerListener;
    }

    public static UserApi getInstance()
    {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (instance == null)
            synchronized (UserApi.class)
            {
                if (instance == null)
                    instance = new UserApi();
            }
        return instance;
    }

    private UserInterface getOrLoadUserInterface()
    {
        // Once found, the module is reused and ModuleManager is not consulted again.
        if (userInterfaceImp != null)
            return userInterfaceImp;
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null)
        {
            Module module = manager.getModuleByName("user");
            // A missing manager, a missing module or a module of another type leaves the field
            // null, so the next call repeats the lookup and the caller takes its fallback.
            if ((module instanceof UserInterface))
                userInterfaceImp = ((UserInterface)module);
        }
        return userInterfaceImp;
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName, long roleCTime, long roleLevel, long roleLevelMTime, HashMap<String, String> extraInfo)
    {
        try
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("zoneId", zoneId);
            params.put("zoneName", zoneName);
            params.put("roleId", roleId);
            params.put("roleName", roleName);
            params.put("roleCTime", String.valueOf(roleCTime));
            params.put("roleLevel", String.valueOf(roleLevel));
            params.put("roleLevelMTime", String.valueOf(roleLevelMTime));
            // putAll runs after the standard keys, so an extraInfo entry named, for example,
            // "roleLevel" replaces the value built from the roleLevel argument.
            if (extraInfo != null)
                params.putAll(extraInfo);
            StatHelper.reportApiEventWithDeviceInfo("YSDK_User_Role_Info", 0, "user role info", params, System.currentTimeMillis(), true);
            return;
        }
        catch (Exception e)
        {
            // Any exception from building or sending the event goes to reportStatError and is not
            // rethrown to the caller.
            StatHelper.reportStatError(null, e);
        }
    }

    public static boolean setUserInnerLoginListener(UserInnerLoginListener listener)
    {
        // A null listener is refused with a warning and false.
        if ((listener == null) || (mInnerListener == null))
        {
            Logger.w("YSDK UserAPI", "mInnerListener or innerListener is null");
            return false;
        }
        // contains compares with equals, so registering the same listener twice returns false and
        // keeps a single entry.
        if (mInnerListener.contains(listener))
        {
            Logger.w("YSDK UserAPI", "add innerListener again");
            return false;
        }
        Logger.w("YSDK UserAPI", "add innerListener");
        mInnerListener.add(listener);
        return true;
    }

    public void autoLogin()
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.autoLogin();
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("autoLogin"));
    }

    public ePlatform getLoginPlatform()
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
            return userInterface.getLoginPlatform();
        Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getLoginPlatform"));
        return ePlatform.None;
    }

    /**
     * Fills the caller's object in place and returns its platform value, so userLoginRet must
     * not be null. Without the module, the result is platform None, ret 1 and flag 3100.
     */
    public int getLoginRecord(UserLoginRet userLoginRet)
    {
        if (mIsResumed)
        {
            UserInterface userInterface = getOrLoadUserInterface();
            if (userInterface != null)
            {
                userLoginRet.copy(userInterface.getLoginRecord());
                return userLoginRet.platform;
            }
            Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("getLoginRecord"));
            userLoginRet.platform = ePlatform.None.val();
            userLoginRet.ret = 1;
            userLoginRet.flag = 3100;
            return userLoginRet.platform;
        }
        Logger.e("YSDK UserAPI", "YSDKApi.onResume hava not beed called");
        userLoginRet.ret = 1;
        userLoginRet.flag = 3100;
        userLoginRet.platform = ePlatform.None.val();
        userLoginRet.msg = "YSDKApi.onResume hava not beed called";
        return userLoginRet.platform;
    }

    public UserLoginRet getLoginRecord()
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
            return userInterface.getLoginRecord();
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("getLoginRecord"));
        // This fallback sets only ret to 1; every other field keeps UserLoginRet's constructor
        // value, unlike the overload, which also sets flag 3100 and platform None.
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.ret = 1;
        return userLoginRet;
    }

    public Object getPlatformObject(ePlatform platform)
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
            return userInterface.getPlatformObject(platform);
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("getPlatformObject"));
        return null;
    }

    public String getRegisterChannelId()
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
            return userInterface.getRegisterChannelId();
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("getRegisterChannelId"));
        // Returns an empty string rather than null, so callers can use the result without a null
        // test.
        return "";
    }

    public ePlatform getStartPlatform()
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
            return userInterface.getStartPlatform();
        Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getStartPlatform"));
        return ePlatform.None;
    }

    public void handleIntent(Intent intent)
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.handleIntent(intent);
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("handleIntent"));
    }

    public void localLogin()
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.localLogin();
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("localLogin"));
    }

    public void login(ePlatform platform)
    {
        Logger.d("YSDK_DOCTOR", "login");
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.login(platform);
            return;
        }
        // Without the module the request is only logged; nothing here calls a listener, so the
        // caller receives no login result.
        Logger.d("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("login"));
    }

    public void logout()
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.logout();
            return;
        }
        Logger.d("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("logout"));
    }

    public void notifyLoginAsync(UserLoginRet userLoginRet)
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.notifyLoginAsync(userLoginRet);
            return;
        }
        Logger.d("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("notifyLoginAsync"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("onActivityResult"));
    }

    public void onPause(Activity activity)
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.onPause(activity);
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("onPause"));
    }

    public void onResume(Activity activity)
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.onResume(activity);
            // The flag is set only after the module handled the resume; with no module it keeps
            // its previous value.
            mIsResumed = true;
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("onResume"));
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener)
    {
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.queryUserInfo(platform, listener);
            return;
        }
        Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
    }

    public void setUserListener(UserListener listener)
    {
        Logger.d("YSDK_DOCTOR", "setUserListener");
        UserInterface userInterface = getOrLoadUserInterface();
        if (userInterface != null)
        {
            userInterface.setUserListener(listener);
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("setUserListener"));
    }

    public boolean switchUser(boolean flag)
    {
        UserInterface userInterface = getOrLoadUserInterface();
        // False both when the module refuses the switch and when no module is loaded.
        if (userInterface != null)
            return userInterface.switchUser(flag);
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("switchUser"));
        return false;
    }
}
