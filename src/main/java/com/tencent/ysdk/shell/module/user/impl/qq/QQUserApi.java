/*
 * Fronts the user module registered under the name user_qq through a lazily created process-wide
 * singleton. Each public instance method resolves that module through getOrLoadUserInnerInterface
 * and forwards the call to its UserInnerInterface. When the module is not available, a method logs
 * a notice and returns null, returns false or does nothing, except getLoginRecord, which returns a
 * failure result. The cached interface is the only state kept.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

@YSDKSupportVersion("1.0.0")
public class QQUserApi {

	private static final String TAG = "YSDK.QQApi";

	//单例
	private static volatile QQUserApi instance;

	// 实现 用户模块 内部调用接口
	private UserInnerInterface userInnerInterfaceImp;

	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private QQUserApi() {
	}

	public static QQUserApi getInstance() {
		// Double-checked locking: the unsynchronized first check skips the lock once the object
		// exists, and the volatile field makes the fully constructed object visible to other
		// threads.
		if (instance == null) {
			synchronized (QQUserApi.class) {
				if (instance == null)
					instance = new QQUserApi();
			}
		}
		return instance;
	}

	/**
	 * 获得/加载 用户模块 内部调用接口
	 *
	 * @return
	 */
	private UserInnerInterface getOrLoadUserInnerInterface() {
		// Only a successful lookup is cached. While the module is missing, every call repeats the
		// ModuleManager lookup and can pick the module up once it is registered.
		if (userInnerInterfaceImp != null)
			return userInnerInterfaceImp;

		ModuleManager moduleManager = ModuleManager.getInstance();
		if (moduleManager != null) {
			Module module = moduleManager.getModuleByName("user_qq");
			Logger.d(TAG, "user_qq");
			// A module that exists but does not implement UserInnerInterface is ignored, and null
			// is returned as if it were missing.
			if (module instanceof UserInnerInterface) {
				userInnerInterfaceImp = (UserInnerInterface) module;
			}
		}

		return userInnerInterfaceImp;
	}

	/**
	 * 获得启动登录状态
	 *
	 * @return
	 */
	public UserLoginRet getLaunchRecord() {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		// Returns null when the module is unavailable, so callers must handle a missing launch
		// record.
		if (innerInterface != null) {
			return innerInterface.getLaunchRecord();
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getLaunchRecord"));
			return null;
		}
	}

	/**
	 * 获得登陆结果，使用时一定要先进行登陆。
	 *
	 * @return
	 */
	public UserLoginRet getLoginRecord() {

		// 模块未加载时返回失败结果而不是null
		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			return innerInterface.getLoginRecord();
		} else {
			// ret 1 and flag 1005 are set on a fresh UserLoginRet, and its other fields keep their
			// defaults.
			UserLoginRet loginRet = new UserLoginRet();
			loginRet.ret = 1;
			loginRet.flag = 1005;
			return loginRet;
		}
	}

	/**
	 * 获得QQ平台内部的Tencent实例,用来获取QQ的API
	 *
	 * @return
	 */
	public Tencent getQQApi() {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			// The platform object is returned only if it is a Tencent instance; any other type or
			// a null object yields null, as in the missing-module case.
			Object obj = innerInterface.getPlatformObject();
			if (obj instanceof Tencent) {
				return (Tencent) obj;
			}
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getQQApi"));
		}

		return null;
	}

	/**
	 * 解析QQ传过来的intent
	 *
	 * @param intent
	 * @return
	 */
	public WakeupRet handleIntent(Intent intent) {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			// Returns null when the module is absent, as getLaunchRecord does.
			return innerInterface.handleIntent(intent);
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("handleIntent"));
			return null;
		}
	}

	/**
	 * 发起QQ登录.
	 */
	public void login() {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		// Without the module the call is only logged, and nothing else happens.
		if (innerInterface != null) {
			Logger.d(" YSDK_LOGIN_QQ", "login");
			innerInterface.login();
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("login"));
		}
	}

	/**
	 * 启动登录
	 */
	public void loginWithLaunchRecord() {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			innerInterface.loginWithLaunchRecord();
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord"));
		}
	}

	/**
	 * 使用本地记录登录
	 */
	public void loginWithLocalRecord(boolean isAuto) {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			Logger.d(" YSDK_LOGIN_QQ", "local login");
			innerInterface.loginWithLocalRecord(isAuto);
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));
		}
	}

	/**
	 * QQ平台登出
	 */
	public void logout() {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			innerInterface.logout();
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("logout"));
		}
	}

	/**
	 * 从OnActivityResult中获得QQ调起界面的回调
	 *
	 * @param requestCode 请求码
	 * @param resultCode  返回码
	 * @param data        返回数据
	 * @return
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			// Returns false when the module is absent.
			return innerInterface.onActivityResult(requestCode, resultCode, data);
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("onActivityResult"));
			return false;
		}
	}

	/**
	 * 获取用户信息
	 *
	 * @param listener
	 */
	public void queryUserInfo(UserRelationListener listener) {

		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			innerInterface.queryUserInfo(listener);
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
		}
	}

	/**
	 * 注册监听器用户监听用户操作
	 *
	 * @param listener 用户监听器
	 */
	public void setUserListener(UserListener listener) {

		// Logging happens before the module is resolved, so the call is recorded even when
		// forwarding fails. A listener passed while the module is missing is not stored anywhere
		// and has to be set again later.
		Logger.d(TAG, "setUserListener");
		UserInnerInterface innerInterface = getOrLoadUserInnerInterface();
		if (innerInterface != null) {
			innerInterface.setUserListener(listener);
		} else {
			Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("setUserListener"));
		}
	}
}
