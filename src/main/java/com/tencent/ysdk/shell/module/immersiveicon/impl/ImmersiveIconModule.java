/*
 * Fetches, after login, the list of features an in-game icon offers, and runs the one matching a
 * tag by jumping to its URL. When the config switch is on, init reads the icon version, builds a
 * UI handler and a background handler on system loopers, and registers a login listener. A
 * successful login posts a message to the background handler, which sends GetFeatureRequest; the
 * response handler stores featureItems and replays any tag requested before the list arrived.
 * performImmersiveIconAction posts the tag and extras to the UI handler, which finds the item by
 * desc, jumps, and marks its red point read. Red-point changes are mapped from icon ID to desc and
 * passed to one registered listener.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconInterface;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureRequest;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.List;

/**
 * 沉浸式游戏右下角ICON  模块的实现。
 * 说明: 获取配置是否要显示ICON，是哪个ICON，以及显示ICON的URL
 */
public class ImmersiveIconModule extends Module implements ImmersiveIconInterface
{
	public static final String		TAG								= "YSDK IMMERSIVE ICON";


	/**
	 * Handled only by the background handler, where it starts the server fetch.
	 */
	private static final int		MSG_ICON_GET_SETTINGS			= 1;
	/**
	 * Handled only by the UI handler; the message bundle carries the tag and extras under the two
	 * keys below.
	 */
	private static final int		MSG_ICON_SHOW_PERFORM_FEATURE	= 2;
	private static final String		KEY_ICON_SHOW_PERFORM_FEATURE_TAG			= "KEY_ICON_SHOW_PERFORM_FEATURE_TAG";
	private static final String		KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA		= "KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA";
	/**
	 * Both handlers are created only when init sees the switch on, so any method that posts to
	 * them needs that init to have run.
	 */
	private Handler					mUiHandler						= null;
	private Handler					mBgHandler						= null;

	private OnStateChangeListener   mListener                       = null;


	/**
	 * Null until the first response with ret 0; while it is null, a performed tag is queued
	 * instead of dropped.
	 */
	private List<FeatureItem>		featureItems;											// 可用的功能列表

	private String					mIconVersion					= "";									// 当前版本号

	private final static String		ICON_DEFAULT_VERSION			= "YSDK_1";

	/**
	 * Holds at most one pending tag: a second call before the list loads overwrites the first, and
	 * it is cleared once replayed.
	 */
	private String					featureTagToLoad				= null;									// 需要出发的feature的tag
	private HashMap<String, String>	extraDataToLoad;

	public ImmersiveIconModule() {
		this.name = "immersiveIcon";
	}

	/**
	 * handle the feature list response from server
	 */
	private class GetFeatureResponseHandle implements HttpResponseHandler<GetFeatureResponse>
	{

		public void onResponse(GetFeatureResponse response) {
			Logger.d(response.toString());
			// A non-zero ret keeps the previous list, so earlier features stay usable and a
			// pending tag keeps waiting.
			if( response.ret == 0 )
			{
				// 成功了，保存 icon配置信息。
				featureItems = response.featureItems;

				// 如果传进来的flag非空，则出发相关命令
				if( null != featureTagToLoad )
				{
					// The replay is posted through the UI handler again, so the jump still runs on
					// the UI thread; clearing the fields right after is fine because the bundle
					// already holds the values.
					performImmersiveIconAction(featureTagToLoad, extraDataToLoad);
					featureTagToLoad = null;
					extraDataToLoad = null;
				}

			}
			else
			{
				Logger.w("load icon get bad response, don't show icon");
			}

		}
	}

	/**
	 * 用于登陆的回调，触发请求工作，一般是在登陆的时候。
	 */
	private class UserInnerLoginListenerImp implements UserInnerLoginListener
	{

		public void OnLoginNotify(UserLoginRet ret) {
			if( ret == null )
			{
				return;
			}

			// Both ret and flag must be zero; any other result leaves the list untouched.
			if( ret.ret != 0 || ret.flag != 0 )
			{
				Logger.e("Immersive IconModule login Fail");
				return;
			}

			// Only login types 0 and 1 start a fetch.
			if( ret.getLoginType() == 0 || 1 == ret.getLoginType() )
			{
				getFeatureListFromServer();

			}

		}

	}

	/**
	 * 异步向业务后台获取配置信息
	 */
	private void getFeatureListFromServerAsync() {
		GetFeatureResponseHandle responseHandler = new GetFeatureResponseHandle();
		// The login record is read at send time on the background thread, not captured when the
		// login callback ran.
		UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
		// The guest platform sends the pay token in the access_token slot; every other platform
		// sends the access token.
		String token = ePlatform.Guest.val() == loginRet.platform ? loginRet.getPayToken() : loginRet.getAccessToken();
		GetFeatureRequest request = new GetFeatureRequest(ePlatform.getEnum(loginRet.platform), loginRet.open_id,
						token, responseHandler);
		YSDKServer.getInstance().doRequest(request);
	}

	/**
	 * 从服务器拉新的配置
	 */
	public void getFeatureListFromServer() {
		// Checked again because mBgHandler exists only if init saw the switch on; the request
		// itself is built on the background looper.
		if( Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false) )
		{
			Logger.d(TAG, "get Feature List From Server");
			this.mBgHandler.sendEmptyMessage(MSG_ICON_GET_SETTINGS);
		}
		else
		{
			Logger.w("getFeatureListFromServer icon module is closed");
		}

	}

	/**
	 * 获取当前的icon版本号，功能关闭时返回空串
	 */
	public String getIconVersion() {
		// Empty string while the switch is off, and GetFeatureRequest sends this value as
		// icon_version.
		String export = "";
		if( Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false) )
		{
			Logger.d(TAG, "getIconVersion");
			export = mIconVersion;
		}
		else
		{
			Logger.w("getFeatureListFromServer icon module is closed");
		}

		return export;
	}

	/**
	 * init the immersive icon module
	 */
	public void init() {
		super.init();
		// 首先读取配置，判断是否启用功能
		if( Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false) )
		{
			// Falls back to ICON_DEFAULT_VERSION when the config has no version entry.
			mIconVersion = Config.readConfig("YSDK_IMMERSIVE_ICON_VERSION", ICON_DEFAULT_VERSION);

			Looper main_loop = YSDKSystem.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_UI);
			mUiHandler = new HandlerInUI(main_loop);

			Looper bg_loop = YSDKSystem.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_WORKER);
			mBgHandler = new HandlerInBG(bg_loop);

			UserApi.setUserInnerLoginListener(new ImmersiveIconModule.UserInnerLoginListenerImp());
		}
		else
		{
			Logger.w(TAG, "ImmersiveIcon is closed");
		}

	}

	/**
	 * UI线程消息处理类，用于执行icon上配置的功能
	 */
	private class HandlerInUI extends Handler
	{
		public HandlerInUI(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			switch (msg.what)
			{
				case MSG_ICON_SHOW_PERFORM_FEATURE:
					// 执行具体的功能
					String tag = (String) msg.getData().get(KEY_ICON_SHOW_PERFORM_FEATURE_TAG);
					@SuppressWarnings("unchecked")
					HashMap<String, String> extra = (HashMap<String, String>) msg.getData().get(
									KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA);
					performImmersiveIconActionInUIThread(tag, extra);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * 私有异步消息处理类，用于从后台拉取配置。
	 */
	private class HandlerInBG extends Handler
	{
		public HandlerInBG(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case MSG_ICON_GET_SETTINGS:
					getFeatureListFromServerAsync();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Returns the first item whose desc equals tag, or null when the list is not loaded, tag is
	 * null, or nothing matches.
	 */
	private FeatureItem findItem(String tag) {
		if( null == this.featureItems || null == tag )
		{
			Logger.e("performImmersiveIconModule not init or param error");
			return null;
		}

		// 查找列表中，desc与tag相同的item。
		for (FeatureItem featureItem : this.featureItems)
		{
			if( tag.equals(featureItem.getDesc()) )
			{
				Logger.d("performImmersiveIconAction tag " + tag + " find ,URL is " + featureItem.getJmpUrl());
				return featureItem;
			}
		}
		Logger.e("performImmersiveIconAction tag " + tag + " not find");
		return null;
	}

	/**
	 * 执行icon上配置的功能
	 * 
	 * @param tag
	 */
	public void performImmersiveIconAction(String tag) {

		Logger.d("performImmersiveIconAction tag " + tag);
		performImmersiveIconAction(tag, null);

	}

	/**
	 * Extras may be null; a HashMap is Serializable, so it travels in the bundle unchanged in type
	 * and is cast back in HandlerInUI.
	 */
	public void performImmersiveIconAction(String tag, HashMap<String, String> extra) {
		Logger.d("performImmersiveIconAction tag " + tag);
		if( null == this.mUiHandler )
		{
			Logger.w("performImmersiveIconAction icon module is closed");
			return;
		}
		Message message = this.mUiHandler.obtainMessage();
		message.what = MSG_ICON_SHOW_PERFORM_FEATURE;
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA, extra);
		bundle.putSerializable(KEY_ICON_SHOW_PERFORM_FEATURE_TAG, tag);
		message.setData(bundle);
		this.mUiHandler.sendMessage(message);
	}

	/**
	 * 在UI线程执行icon相关的功能，UI线程
	 * 
	 * @param tag
	 * @param extra
	 */
	public void performImmersiveIconActionInUIThread(String tag, HashMap<String, String> extra) {
		Logger.d("performImmersiveIconActionInUIThread tag " + tag);

		// An empty tag is only logged and processing goes on, so with no list loaded it can still
		// end up queued.
		if( TextUtils.isEmpty(tag) )
		{
			Logger.d("performImmersiveIconActionInUIThread tag is Null");
		}

		FeatureItem item = findItem(tag);
		if( null != item )
		{
			// The extras passed in are handed to the jump as they stand.
			IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), item.getJmpUrl(), extra,
					YSDKWebBrowserManager.FLOAT_MENU_WEBVIEW_TYPE);

			if( item.isRed() )
			{
				//首先向ICON管理器，标记当前iconID红点已读。
				Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " isRed.");
				// Marks the red point read using the item's icon ID and timestamp.
				IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());
			}
			else
			{
				Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not Red.");
			}

		}
		else
		{

			// Only an unloaded list queues the tag; a loaded list with no match ends here with
			// just the log from findItem.
			if( null == this.featureItems )
			{
				Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag
								+ " is Not ready. will load soon");
				// 尚未初始化，保存下来，加载完成后再跳转
				this.featureTagToLoad = tag;
				this.extraDataToLoad = extra;
			}

		}
	}

	public String getImmersiveIconVersion() {
		return getIconVersion();
	}

	/**
	 * Maps innerTag, an icon ID, to the desc of the first item with that non-empty icon ID, and
	 * passes that desc and hasNew to the listener; with no match the listener is not called.
	 */
	public void  notifyStateChange(String innerTag,boolean hasNew) {
		Log.d(IconRedPointManager.TAG, "ImmersiveIcon NotifyStateChange innerTag:"+innerTag+" hasNew"+hasNew);
		
		if(null != mListener)
		{		
			// The catch also covers exceptions thrown inside the listener's own onStateChange.
			try {
				String outTag=null;
				for (FeatureItem featureItem : this.featureItems)
				{
					
					if( !TextUtils.isEmpty(featureItem.getIconID()) && featureItem.getIconID().equals(innerTag) ){
						
						outTag=featureItem.getDesc();
						Log.d(IconRedPointManager.TAG, "Find innerTag:"+innerTag+" outterTag "+outTag);
						break;
					}
				}
				
				if(!TextUtils.isEmpty(outTag))
				{				
					mListener.onStateChange(outTag, hasNew);
				}
				else
				{
					Log.e(IconRedPointManager.TAG, "innerID Not match out Tag");
				}
				
			} catch (Exception e) {
				
				Log.e(IconRedPointManager.TAG, "游戏请检查红点状态改变逻辑异常");
				e.printStackTrace();
			}
		
		}else
		{
			Log.d(IconRedPointManager.TAG, "ImmersiveIcon NotifyStateChange listener is Null");
		}
		
	}

	/**
	 * Replaces any earlier listener; if the list is already loaded it at once pushes the current
	 * red-point state of every red item.
	 */
	public void regOnStateChangeListener(final OnStateChangeListener listener) {
		Log.d(IconRedPointManager.TAG, "ImmersiveIcon regOnStateChangeListener");
		this.mListener = listener;
		//如果icon列表已经加载完毕
		if(null != this.featureItems)
		{
			
			for (FeatureItem featureItem : this.featureItems) {
				
					
					if(featureItem.isRed())
					{
						Log.d(IconRedPointManager.TAG, "ImmersiveIcon iconID: "+featureItem.getIconID()+"isRed");
						
						// needShowRedPoint compares the stored state for this icon ID with the
						// item's timestamp to decide whether the dot still shows.
						boolean showRed = IconRedPointManager.needShowRedPoint(featureItem.getIconID(), featureItem.getTs());						
						//把现在的红点状态通知给监听者
						notifyStateChange(featureItem.getIconID(), showRed);					
					}	
					
					
					
				}
		}
		
		
	}

}
