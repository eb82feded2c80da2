/*
 * Singleton front for payment calls that forwards each request to the module registered under the
 * name "pay", provided that module implements PayInterface. The implementation is looked up on
 * first use and cached. When it cannot be found, each method logs a notice through CommonUtils and
 * returns without forwarding, and getPayProductId returns an empty string.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * 支付相关封装
 */
@YSDKSupportVersion("1.1.1")
public class PayApi
{

	private static final String TAG = "YSDK.PayApi";
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile PayApi instance;
	/**
	 * Cached after the first successful lookup; while no suitable module exists it stays null and
	 * the lookup repeats on each call.
	 */
	private PayInterface payInterfaceImp = null;

	private PayApi()
	{
	}

	public static PayApi getInstance()
	{
		if (instance == null)
		{
			synchronized (PayApi.class)
			{
				if (instance == null)
				{
					instance = new PayApi();
				}
			}
		}
		return instance;
	}

	private PayInterface getOrLoadPayInnerInterface()
	{
		// Returns null when ModuleManager is null, no module is named pay, or that module is not a
		// PayInterface.
		if (payInterfaceImp != null)
		{
			return payInterfaceImp;
		}
		ModuleManager manager = ModuleManager.getInstance();
		if (manager != null)
		{
			Module module = manager.getModuleByName("pay");
			if (module instanceof PayInterface)
			{
				payInterfaceImp = (PayInterface) module;
			}
		}
		return payInterfaceImp;
	}

	/**
	 * 购买道具及服务
	 *
	 * @param callback     returns callback
	 */
	public void bugGoods(String openId, String accessToken, boolean isCanChange, byte[] zoneIdBuffer, String zoneId, PayListener callback)
	{
		// Forwards to buyGoods on the implementation with the arguments in the same order.
		PayInterface payInterface = getOrLoadPayInnerInterface();
		if (null != payInterface)
		{
			payInterface.buyGoods(openId, accessToken, isCanChange, zoneIdBuffer, zoneId, callback);
		} else
		{
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("bugGoods"));
		}
	}

	/**
	 * 购买道具及服务
	 *
	 * @param para see also: {@link com.tencent.ysdk.module.pay.PayBuyGoodsPara}
	 * @param callback returns callback
	 */
	public void buyGoods(PayBuyGoodsPara para, PayListener callback)
	{
		PayInterface payInterface = getOrLoadPayInnerInterface();
		if (null != payInterface)
		{
			payInterface.buyGoods(para, callback);
		} else
		{
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("buyGoods"));
		}
	}

	/**
	 * Overload taking a PayItem, a pay token and extraInfo, all passed through unchanged.
	 */
	public void buyGoods(String openId, PayItem payItem, String payToken, byte[] zoneIdBuffer, boolean isCanChange, String zoneId, String extraInfo, PayListener callback)
	{
		PayInterface payInterface = getOrLoadPayInnerInterface();
		if (null != payInterface)
		{
			payInterface.buyGoods(openId, payItem, payToken, zoneIdBuffer, isCanChange, zoneId, extraInfo, callback);
		} else
		{
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("buyGoods"));
		}
	}

	/**
	 * Returns only the cached implementation without triggering the lookup, so it is null until
	 * another method has loaded it.
	 */
	public PayInterface getPayInterfaceImp()
	{
		return payInterfaceImp;
	}

	public String getPayProductId(boolean isCanChange, PayItem payItem, String zoneId, String extra)
	{
		// Stays empty when the pay module is unavailable.
		String ret = "";
		PayInterface payInterface = getOrLoadPayInnerInterface();
		if (null != payInterface)
		{
			ret = payInterface.getProductId(isCanChange, payItem, zoneId, extra);
		} else
		{
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("getPayProductId"));
		}
		return ret;
	}

	/**
	 * 充值
	 */
	public void recharge(String openId, String accessToken, boolean isCanChange, byte[] zoneIdBuffer, String zoneId, PayListener callback)
	{
		PayInterface payInterface = getOrLoadPayInnerInterface();
		if (null != payInterface)
		{
			payInterface.recharge(openId, accessToken, isCanChange, zoneIdBuffer, zoneId, callback);
		} else
		{
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("recharge"));
		}
	}

	/**
	 * 设置pay环境
	 */
	public void setEnv(String env)
	{
		PayInterface payInterface = getOrLoadPayInnerInterface();
		if (null != payInterface)
		{
			payInterface.setEnv(env);
		} else
		{
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setEnv"));
		}
	}

	/**
	 * 设置是否打开日志
	 */
	public void setLogEnable(boolean enable)
	{
		PayInterface payInterface = getOrLoadPayInnerInterface();
		if (null != payInterface)
		{
			payInterface.setLogEnable(enable);
		} else
		{
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setLogEnable"));
		}
	}
}
