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

/**
 * Facade for the "user" module. Each call is forwarded to the loaded module. When the module is
 * absent, the call logs a notice and returns a neutral value instead of throwing: ePlatform.None,
 * "", null, false or a result with ret 1.
 */
@YSDKSupportVersion("1.0.0")
public class UserApi
{
    public static final String LOG_TAG = "YSDK UserAPI";
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile UserApi instance;
    /**
     * A concurrent queue, so listeners can be added while other threads iterate it. The getter
     * returns this live queue, not a snapshot.
     */
    private static volatile ConcurrentLinkedQueue<UserInnerLoginListener> mInnerListener = new ConcurrentLinkedQueue<>();
    /**
     * Starts true in the constructor, and onResume only ever sets it to true.
     */
    private boolean mIsResumed;
    private UserInterface userInterfaceImp;

    private UserApi()
    {
        mIsResumed = true;
    }

    public static ConcurrentLinkedQueue<UserInnerLoginListener> getInnerLoginListener()
    {
        return mInnerListener;
    }

    public static UserApi getInstance()
    {
        if (instance == null)
            synchronized (UserApi.class)
            {
                if (instance == null)
                    instance = new UserApi();
            }
        return instance;
    }

    /**
     * Caches the module only once the lookup succeeds. While the module is missing, every call
     * repeats the lookup, so a module registered later is still picked up.
     */
    private UserInterface getOrLoadUserInterface()
    {
        if (userInterfaceImp != null)
            return userInterfaceImp;
        ModuleManager localModuleManager = ModuleManager.getInstance();
        if (localModuleManager != null)
        {
            Module localModule = localModuleManager.getModuleByName("user");
            // Covers both a null lookup and a module of the wrong type. The cache stays null and
            // the caller takes its fallback path.
            if ((localModule instanceof UserInterface))
                userInterfaceImp = ((UserInterface)localModule);
        }
        return userInterfaceImp;
    }

    /**
     * Reports role data as a "YSDK_User_Role_Info" stat event. It never throws, because any
     * exception is passed to reportStatError instead.
     */
    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName, long roleCTime, long roleLevel, long roleLevelMTime, HashMap<String, String> extraInfo)
    {
        try
        {
            HashMap<String, String> localHashMap = new HashMap<>();
            localHashMap.put("zoneId", zoneId);
            localHashMap.put("zoneName", zoneName);
            localHashMap.put("roleId", roleId);
            localHashMap.put("roleName", roleName);
            // Numeric fields are sent as decimal strings, for example roleLevel 35 becomes "35".
            localHashMap.put("roleCTime", String.valueOf(roleCTime));
            localHashMap.put("roleLevel", String.valueOf(roleLevel));
            localHashMap.put("roleLevelMTime", String.valueOf(roleLevelMTime));
            // Extra entries are merged last, so an extra key such as "roleId" overwrites the
            // standard value set above.
            if (extraInfo != null)
                localHashMap.putAll(extraInfo);
            StatHelper.reportApiEventWithDeviceInfo("YSDK_User_Role_Info", 0, "user role info", localHashMap, System.currentTimeMillis(), true);
            return;
        }
        catch (Exception localException)
        {
            StatHelper.reportStatError(null, localException);
        }
    }

    /**
     * Returns true only when the listener was actually added. A null listener, or one already
     * present by equals, is refused with false.
     */
    public static boolean setUserInnerLoginListener(UserInnerLoginListener paramUserInnerLoginListener)
    {
        if ((paramUserInnerLoginListener == null) || (mInnerListener == null))
        {
            Logger.w("YSDK UserAPI", "mInnerListener or innerListener is null");
            return false;
        }
        if (mInnerListener.contains(paramUserInnerLoginListener))
        {
            Logger.w("YSDK UserAPI", "add innerListener again");
            return false;
        }
        Logger.w("YSDK UserAPI", "add innerListener");
        mInnerListener.add(paramUserInnerLoginListener);
        return true;
    }

    public void autoLogin()
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.autoLogin();
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("autoLogin"));
    }

    public ePlatform getLoginPlatform()
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
            return localUserInterface.getLoginPlatform();
        Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getLoginPlatform"));
        return ePlatform.None;
    }

    /**
     * Fills the caller's object in place and returns its platform value, so paramUserLoginRet must
     * not be null. Without the module, the result is platform None, ret 1 and flag 3100.
     */
    public int getLoginRecord(UserLoginRet paramUserLoginRet)
    {
        if (mIsResumed)
        {
            UserInterface localUserInterface = getOrLoadUserInterface();
            if (localUserInterface != null)
            {
                // The module's record is copied into the caller's object rather than returned by
                // reference.
                paramUserLoginRet.copy(localUserInterface.getLoginRecord());
                return paramUserLoginRet.platform;
            }
            Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("getLoginRecord"));
            paramUserLoginRet.platform = ePlatform.None.val();
            paramUserLoginRet.ret = 1;
            paramUserLoginRet.flag = 3100;
            return paramUserLoginRet.platform;
        }
        Logger.e("YSDK UserAPI", "YSDKApi.onResume hava not beed called");
        paramUserLoginRet.ret = 1;
        paramUserLoginRet.flag = 3100;
        paramUserLoginRet.platform = ePlatform.None.val();
        paramUserLoginRet.msg = "YSDKApi.onResume hava not beed called";
        return paramUserLoginRet.platform;
    }

    /**
     * Without the module, this returns a fresh record where only ret is set to 1 and every other
     * field keeps its default.
     */
    public UserLoginRet getLoginRecord()
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
            return localUserInterface.getLoginRecord();
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("getLoginRecord"));
        UserLoginRet localUserLoginRet = new UserLoginRet();
        localUserLoginRet.ret = 1;
        return localUserLoginRet;
    }

    public Object getPlatformObject(ePlatform paramePlatform)
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
            return localUserInterface.getPlatformObject(paramePlatform);
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("getPlatformObject"));
        return null;
    }

    public String getRegisterChannelId()
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
            return localUserInterface.getRegisterChannelId();
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("getRegisterChannelId"));
        return "";
    }

    public ePlatform getStartPlatform()
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
            return localUserInterface.getStartPlatform();
        Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getStartPlatform"));
        return ePlatform.None;
    }

    public void handleIntent(Intent paramIntent)
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.handleIntent(paramIntent);
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("handleIntent"));
    }

    public void localLogin()
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.localLogin();
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("localLogin"));
    }

    public void login(ePlatform paramePlatform)
    {
        Logger.d("YSDK_DOCTOR", "login");
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.login(paramePlatform);
            return;
        }
        Logger.d("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("login"));
    }

    public void logout()
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.logout();
            return;
        }
        Logger.d("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("logout"));
    }

    public void notifyLoginAsync(UserLoginRet paramUserLoginRet)
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.notifyLoginAsync(paramUserLoginRet);
            return;
        }
        Logger.d("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("notifyLoginAsync"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent paramIntent)
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.onActivityResult(requestCode, resultCode, paramIntent);
            return;
        }
        Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("onActivityResult"));
    }

    public void onPause(Activity paramActivity)
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.onPause(paramActivity);
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("onPause"));
    }

    public void onResume(Activity paramActivity)
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.onResume(paramActivity);
            // Set only after the module's onResume returns, and only when the module exists.
            mIsResumed = true;
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("onResume"));
    }

    public void queryUserInfo(ePlatform paramePlatform, UserRelationListener paramUserRelationListener)
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.queryUserInfo(paramePlatform, paramUserRelationListener);
            return;
        }
        Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
    }

    public void setUserListener(UserListener paramUserListener)
    {
        Logger.d("YSDK_DOCTOR", "setUserListener");
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
        {
            localUserInterface.setUserListener(paramUserListener);
            return;
        }
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("setUserListener"));
    }

    /**
     * Returns false when the module is absent, the same as a refused switch.
     */
    public boolean switchUser(boolean flag)
    {
        UserInterface localUserInterface = getOrLoadUserInterface();
        if (localUserInterface != null)
            return localUserInterface.switchUser(flag);
        Logger.e("YSDK UserAPI", CommonUtils.getCommonNotifyMsg("switchUser"));
        return false;
    }
}
