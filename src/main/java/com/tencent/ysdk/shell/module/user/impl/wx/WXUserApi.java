/*
 * Gives the rest of the SDK one process-wide entry point for WeChat user operations: login,
 * logout, local-record and launch-record logins, intent handling, profile queries and login
 * records. Each call looks up the module registered as "user_wx" in ModuleManager, caching it
 * after the first successful lookup, and forwards to it through UserInnerInterface. When the
 * module is missing, each method logs a notice and does nothing, or returns null; getLoginRecord
 * instead returns an empty UserLoginRet.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

/**
 * <p>
 * 微信用户系统APi
 * </p>
 */
@YSDKSupportVersion("1.0.0")
public class WXUserApi {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private volatile static WXUserApi instance = null;
	private static String appId = null;

	private WXUserApi() {

	}
	/**
	 * 得到微信用户平台对象
	 * @return 微信用户平台对象
     */
    public static WXUserApi getInstance() {
		// The unlocked check skips synchronization once the instance exists; the second check
		// inside the lock stops two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (WXUserApi.class) {
				if (instance == null) {
					instance = new WXUserApi();
				}
			}
		}
		return instance;
	}

	/**
	 * Null until a lookup finds a matching module; from then on it is reused.
	 */
	private UserInnerInterface userWXInnerInterfaceImp;

	private UserInnerInterface getOrLoadUserInnerInterface() {
		// A failed lookup leaves the field null, so every later call tries ModuleManager again
		// until the module appears.
		if (userWXInnerInterfaceImp != null) {
			return userWXInnerInterfaceImp;
		}

		ModuleManager manager = ModuleManager.getInstance();
		if (manager != null) {
			Module module = manager.getModuleByName("user_wx");
			// instanceof is false for null, so a missing module and one of another type are both
			// treated as absent.
			if (module instanceof UserInnerInterface) {
				userWXInnerInterfaceImp = (UserInnerInterface) module;
			}
		}
		return userWXInnerInterfaceImp;
	}


	/**
	 * Returns null when the WeChat module is not available.
	 */
	public WakeupRet handleIntent(Intent intent) {
		WakeupRet result = null;
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		if (inner != null) {
			result = inner.handleIntent(intent);
		} else {
			Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("handleIntent"));
		}
		return result;
	}

	
	/**
	 * Unlike most methods here, a missing module is logged at error level.
	 */
	public void login() {
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		if (inner != null) {
			Logger.d("YSDK_LOGIN_WX", "wx login");
			inner.login();
		}else {
	 		Logger.e("YSDK_LOGIN_WX",CommonUtils.getCommonNotifyMsg("login"));		
		}
	}


	public void setUserListener(UserListener userListener) {
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		if (inner != null) {
			inner.setUserListener(userListener);
		} else {
			Logger.e("YSDK_LOGIN_WX",CommonUtils.getCommonNotifyMsg("setUserListener"));	
		}
	}

	/**
	 * Returns null when the module is absent or its platform object is not an IWXAPI.
	 */
	public IWXAPI getWXApi() {
		IWXAPI result = null;
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		Object pl = null;
		if (inner != null) {
			pl = inner.getPlatformObject();
		} else {
			Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getWXApi"));
		}
		if (pl != null && pl instanceof IWXAPI) {
			result = (IWXAPI) pl;
		}
		return result;
	}


	/**
	 * isAuto is passed through unchanged to the module.
	 */
	public void loginWithLocalRecord(boolean isAuto) {
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		if (inner != null) {
			Logger.d("YSDK_LOGIN_WX", "wx local login");
			inner.loginWithLocalRecord(isAuto);

		} else {
			Logger.d("YSDK_LOGIN_WX",CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));	
		}
	}

	public void logout() {
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		if (inner != null) {
			inner.logout();
		} else {
			Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("logout"));	
		}
	}

	public void queryUserInfo(UserRelationListener userListener) {
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		if (inner != null) {
			inner.queryUserInfo(userListener);
		} else {
			Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("queryUserInfo"));	
		}
	}

	
	
	/**
	 * Returns null when the module is absent, unlike getLoginRecord.
	 */
	public UserLoginRet getLaunchRecord() {
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		UserLoginRet ret = null;
		if (inner != null) {
			ret = inner.getLaunchRecord();
		} else {
			Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getLaunchRecord"));
		}
		return ret;
	}

	/**
	 * The fallback creates a new UserLoginRet, so the no-module path never returns null.
	 */
	public UserLoginRet getLoginRecord() {
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		UserLoginRet ret;
		if (inner != null) {
			ret = inner.getLoginRecord();
		} else {
			Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getLoginRecord"));
			ret = new UserLoginRet();
		}
		return ret;
	}

	/**
	 * Forwards to the module; with no module, only a debug log is written and no login starts.
	 */
	public void loginWithLaunchRecord() {
		UserInnerInterface inner = getOrLoadUserInnerInterface();
		if (inner != null) {
			inner.loginWithLaunchRecord();
		} else {
			Logger.d("YSDK_LOGIN_WX",
					CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord"));
		}
	}
}
