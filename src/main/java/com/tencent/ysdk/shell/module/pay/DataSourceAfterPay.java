/*
 * Listens on the local broadcast channel for a pay-finished intent, asks the server for after-pay
 * messages, and forwards them to the message box. onReceive picks the scene and token and sends a
 * GetMsgListRequest with an empty message list. The response callback reports the raw reply,
 * stores the returned message map and posts a message to a UI-looper handler. That handler calls
 * showMsg, which passes each stored item to the data source's listener.
 */
package com.tencent.ysdk.shell.module.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.external.LocalBroadcastManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxDataSource;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class DataSourceAfterPay extends BroadcastReceiver
{

	private static final String TAG = "DataSourceAfterPay";
	/**
	 * onReceive compares only against SCENE_AFTERPAY_FAILED; any other or missing pay_scene extra
	 * maps to the afterpay scene.
	 */
	public final static String SCENE_AFTERPAY = "afterPay";
	public final static String SCENE_AFTERPAY_FAILED = "afterPayFailed";
	public final static String PAY_SCENE = "pay_scene";
	public final static String PAY_ERRORCODE = "pay_errorcode";
	public static final String CONTENT_KEY = "MSG_LOCAL_BROADCAST_AFTER_PAY";
	/**
	 * Action string that senders must put on the intent for it to reach this receiver.
	 */
	public static final String PUSH_ACTION = "com.tencent.ysdk." + CONTENT_KEY;
	/**
	 * Message code posted to HandlerInUI; it ignores all other codes.
	 */
	private static final int MSG_SHOW_MSG_AFTER_PAY = 4;
	private MsgBoxDataSource msgBoxDataSource;
	/**
	 * Replaced as a whole by each successful response, not merged, so showMsg delivers whatever
	 * map was stored last.
	 */
	private HashMap<String, MsgItem> mServerMsgs = new HashMap<String, MsgItem>();
	private Handler mUiHandler = null;

	public DataSourceAfterPay(MsgBoxDataSource msgBoxDataSource)
	{
		this.msgBoxDataSource = msgBoxDataSource;
		Looper looper = YSDKSystem.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_UI);
		// Results go through this handler, so showMsg runs on the UI looper's thread instead of
		// inside the response callback.
		mUiHandler = new HandlerInUI(looper);
		// Registration happens in the constructor. It stays active until
		// unRegisterInnerAfterPayBroadcast is called.
		registerInnerAfterPayBroadcast();
	}

	private void reportMsgPushEvent(GetMsgListResponse response)
	{
		String responseStr = response.getSourceData();
		Map<String, String> params = new HashMap<String, String>();
		params.put("msg_push_json", responseStr);

		UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
		// Sends the raw reply JSON, tagged with the login record's ret, platform and open id and
		// the current time.
		StatHelper.reportEventData("YSDK_MSG_PUSH_RESPONSE", userLoginRet.ret, "", userLoginRet.platform, userLoginRet.open_id, params, System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
		// For a guest login the pay token is sent; every other platform sends the access
		// token.
		String token = ePlatform.Guest.val() == userLoginRet.platform ? userLoginRet.getPayToken() : userLoginRet.getAccessToken();
		GetMsgListRequest.SCENE scene = GetMsgListRequest.SCENE.afterpay;
		String scene_str = intent.getStringExtra(PAY_SCENE);
		// For example, pay_scene "afterPayFailed" selects afterpayFailed, while "afterPay", an
		// empty value or no extra keeps afterpay.
		if (!TextUtils.isEmpty(scene_str) && scene_str.equals(SCENE_AFTERPAY_FAILED))
		{
			scene = GetMsgListRequest.SCENE.afterpayFailed;
		}

		// Null when the intent lacks the extra; it is passed to the request unchanged.
		String errorCode = intent.getStringExtra(PAY_ERRORCODE);
		GetMsgListRequest request = new GetMsgListRequest(scene,
				ePlatform.getEnum(userLoginRet.platform),
				userLoginRet.open_id,
				token,
				"",
				new HttpResponseHandler<GetMsgListResponse>()
				{
					@Override
					public void onResponse(GetMsgListResponse response)
					{
						// Reported for every response, including failed ones.
						reportMsgPushEvent(response);
						if (response.ret == 0)
						{
							// The map is swapped here on the callback's thread and read later in
							// showMsg on the UI looper.
							mServerMsgs = response.msgList;
							mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_AFTER_PAY);
						} else
						{
							Logger.w("YSDK MSGBOX","get bad response");
						}
					}
				});
		request.setPayErrorCode(errorCode);
		YSDKServer.getInstance().doRequest(request);
	}

	protected void registerInnerAfterPayBroadcast()
	{
		Logger.d(TAG, "registerInnerAfterPayBroadcast");
		IntentFilter filter = new IntentFilter();
		filter.addAction(PUSH_ACTION);
		Context context = YSDKSystem.getInstance().getApplicationContext();
		// Uses the local broadcast manager, so only broadcasts sent through it within the app
		// reach this receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
	}

	public void showMsg()
	{
		// Delivery order follows HashMap iteration, not the order of the server's array.
		for (Map.Entry<String, MsgItem> entry : mServerMsgs.entrySet())
		{
			MsgItem msgItem = entry.getValue();
			// mOnNewDataListener is read at call time and must be set on the data source by then.
			msgBoxDataSource.mOnNewDataListener.onNewData(msgItem);

		}
	}

	protected void unRegisterInnerAfterPayBroadcast()
	{
		Logger.d(TAG, "unregisterInnerAfterPayBroadcast");
		Context context = YSDKSystem.getInstance().getApplicationContext();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	private class HandlerInUI extends Handler
	{
		public HandlerInUI(Looper levelLooper)
		{
			super(levelLooper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				case MSG_SHOW_MSG_AFTER_PAY:
					showMsg();
					break;

				default:
					break;
			}
		}
	}

}
