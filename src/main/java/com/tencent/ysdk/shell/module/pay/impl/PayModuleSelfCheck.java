/*
 * Checks at runtime that the host app's manifest declares the payment activities and permissions
 * this payment integration needs, and logs problems instead of throwing. checkSDKConfig takes the
 * application context from YSDKSystem and runs four per-activity checks. Each check looks up the
 * ActivityInfo by component name inside the app's own package and tests attributes such as theme,
 * configChanges, softInputMode, launchMode, exported and intent filters. checkPermission
 * separately compares a fixed permission list against the permissions the package requests.
 * Specific failures go through printPayConfigError, while a false result from an inherited helper
 * check shows the general tips alone.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

import java.util.Arrays;
import java.util.List;

public class PayModuleSelfCheck extends BaseModuleSelfCheck {
	/**
	 * The four checks run in a fixed order, and each catches its own NameNotFoundException, so one
	 * undeclared activity does not stop the others from being checked.
	 */
	protected static void checkSDKConfig() {
		Context context = YSDKSystem.getInstance().getApplicationContext();
		String pkg_name = context.getPackageName();
		checkMidasProxyActivity(context, pkg_name);
		checkMidasWXPayActivity(context, pkg_name);
		checkMidasQQWalletActivity(context, pkg_name);
		checkAPWebJSBridgeActivity(context, pkg_name);
	}

	private static void checkMidasProxyActivity(Context context, String pkg_name) {
		String activity_name = "com.tencent.midas.proxyactivity.APMidasPayProxyActivity";
		ActivityInfo activityInfo;
		try {
			// A NameNotFoundException here means no activity with this class name is declared
			// under the app's own package name; GET_META_DATA also fills the activity's meta-data
			// bundle.
			activityInfo = context.getPackageManager().getActivityInfo(
					new ComponentName(pkg_name, activity_name), PackageManager.GET_META_DATA);
			if (!checkConfigChanges(activityInfo, activity_name)) {
				showPayConfigTips();
			}

			// Unlike the configChanges and theme checks, the orientation check's result is not
			// used here, so any reporting is left to checkScreenOrientation itself.
			checkScreenOrientation(activityInfo, activity_name);
			if (!checkActivityTheme(activityInfo, activity_name)) {
				showPayConfigTips();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			printPayConfigError("AndroidMainfest: activity: " + activity_name + "has not been declared in AndroidMainfest.xml !");
		}

	}

	/**
	 * This activity is checked only for its theme and soft input mode, not for configChanges or
	 * launchMode.
	 */
	private static void checkAPWebJSBridgeActivity(Context context, String pkg_name) {
		String activity_name = "com.tencent.midas.jsbridge.APWebJSBridgeActivity";
		ActivityInfo activityInfo;
		try {
			activityInfo = context.getPackageManager().getActivityInfo(
					new ComponentName(pkg_name, activity_name), PackageManager.GET_META_DATA);
			if (!checkActivityTheme(activityInfo, activity_name)) {
				showPayConfigTips();
			}
			// The state bits must equal stateAlwaysHidden, so any other state, including
			// unspecified, is reported; the adjust bits may be anything.
			if ((activityInfo.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
					!= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
				printPayConfigError("AndroidMainfest: the windowSoftInputMode of " + activity_name
                        + " must be :stateAlwaysHidden");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			printPayConfigError("AndroidMainfest: activity: " + activity_name + "has not been declared in AndroidMainfest.xml !");
		}

	}

	private static void checkMidasWXPayActivity(Context context, String pkg_name) {
		String activity_name = "com.tencent.midas.wx.APMidasWXPayActivity";
		ActivityInfo activityInfo;
		try {
			activityInfo = context.getPackageManager().getActivityInfo(
					new ComponentName(pkg_name, activity_name), PackageManager.GET_META_DATA);
			if (!checkActivityTheme(activityInfo, activity_name)) {
				showPayConfigTips();
			}
			// The exported flag must be true so that components outside the app can start this
			// activity.
			if (!activityInfo.exported) {
				printPayConfigError("AndroidMainfest: the exported of " + activity_name + " must be true");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			printPayConfigError("AndroidMainfest: activity: " + activity_name + "has not been declared in AndroidMainfest.xml !");
		}

	}

	private static void checkMidasQQWalletActivity(Context context, String pkg_name) {
		String activity_name = "com.tencent.midas.qq.APMidasQQWalletActivity";
		ActivityInfo activityInfo;
		try {
			activityInfo = context.getPackageManager().getActivityInfo(
					new ComponentName(pkg_name, activity_name), PackageManager.GET_META_DATA);

			if (!checkConfigChanges(activityInfo, activity_name)) {
				showPayConfigTips();
			}

			if (!checkActivityTheme(activityInfo, activity_name)) {
				showPayConfigTips();
			}
			// The launch mode must equal singleTop exactly, so standard, singleTask or
			// singleInstance are each reported.
			if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
				printPayConfigError("AndroidMainfest: the launchMode of " + activity_name + " must be singleTop");
			}

			if (!activityInfo.exported) {
				printPayConfigError("AndroidMainfest: the exported of " + activity_name + " must be true");
			}
			// The first query carries only the data URI, so it tests the declared scheme on its
			// own.
			Intent intent = new Intent();
			intent.setData(Uri.parse("qwallet000000000://"));
			boolean isMatchScheme = queryIntentFilter(intent, activity_name);
			if (!isMatchScheme) {
				printPayConfigError("AndroidMainfest: android:scheme of " + activity_name + "  must be the same as qwallet000000000");
			}

			// The same intent, now also carrying the VIEW action and the DEFAULT and BROWSABLE
			// categories, is queried again. A failure here is reported as a category error,
			// separate from the scheme error above.
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addCategory("android.intent.category.BROWSABLE");

			if (!queryIntentFilter(intent, activity_name)) {
				printPayConfigError("AndroidMainfest: " + activity_name + " Category Error");
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
			printPayConfigError("AndroidMainfest: activity: " + activity_name + "has not been declared in AndroidMainfest.xml !");
		}
	}

	/**
	 * Logs the specific message through the inherited printConfigErrorInfo, then the general
	 * guidance, so every reported problem ends with the pointer to the configuration reference.
	 */
	private static void printPayConfigError(String error_info) {
		printConfigErrorInfo(error_info);
		showPayConfigTips();
	}

	private static void showPayConfigTips() {

		// Both lines are logged at error level under the YSDK_CHECK tag; the second names the
		// reference page for the manifest setup.
		Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
		Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5#2.1_Midas.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
	}

	/**
	 * Five permissions are checked, and each missing one is reported separately, so an app lacking
	 * three of them gets three error messages.
	 */
	protected static void checkPermission() {
		String[] permissions = {"android.permission.INTERNET",
				"android.permission.ACCESS_NETWORK_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_WIFI_STATE"};
		PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
		String packageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			// requestedPermissions is null when the manifest requests no permissions. Mapping it
			// to an empty array makes all five report as missing instead of throwing a
			// NullPointerException.
			List<String> requestedPermissionsList = Arrays.asList(requestedPermissions == null ? new String[0] : requestedPermissions);
			for (int i = 0; i < permissions.length; i++) {
				if (!requestedPermissionsList.contains(permissions[i])) {
					printPayConfigError("Missing Android Permission " + permissions[i]);
				}
			}

		} catch (NameNotFoundException e) {
			// If the lookup of the app's own package fails, a single parse error is reported and
			// no per-permission messages.
			e.printStackTrace();
			printPayConfigError("Parse Android Permission error");
		}

	}

}
