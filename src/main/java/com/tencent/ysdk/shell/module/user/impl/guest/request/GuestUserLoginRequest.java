/*
 * Builds the guest login verification request for the /auth/guest_verify_login path and hands the
 * parsed result to a single response handler. The constructor stores the open id, reg channel and
 * handler. getUrl assembles the query string from system, device, start-platform and config
 * values, then appends the shared parameters from getBaseParams. The overridden onRequestSuccess
 * and onRequestFailure each wrap the outcome in a GuestUserLoginResponse. setVisitorSwitch affects
 * the request only if it is called before the URL is built.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GuestUserLoginRequest extends HttpRequest {

	private static final String PATH          = "/auth/guest_verify_login";

	private static final String PARAM_OPENID  = "openid";
	private static final String PARAM_MAC     = "mac";
	public static final String PARAM_PLATFORM_PF  = "platform";

	private static final String PARAM_HOPE_SWITCH  = "client_hope_switch";
	private static final String PARAM_VISITOR_SWITCH  = "visitor_switch";

	private HttpResponseHandler<GuestUserLoginResponse> mResponseHandler;
	private String mOpenId;
	private String mRegChannel;

	/**
	 * 接口说明：游客版登录接口 参数说明：传给接口参数分为公共参数(如appId等)和用户提供参数
	 *
	 * @param mOpenId
	 * @param mRegChannel
	 * @param responseHandler
	 */
	public GuestUserLoginRequest(String mOpenId, String mRegChannel, HttpResponseHandler<GuestUserLoginResponse> responseHandler) {
		// super receives only the path; the rest of the address comes from getBaseUrl and the
		// query built in getUrl.
		super(PATH);
		this.mOpenId = mOpenId;
		this.mRegChannel = mRegChannel;
		this.mResponseHandler = responseHandler;
		// Sets the inherited reportIMEI flag for this request; getUrl separately sends the value
		// from StatApi as deviceid.
		reportIMEI = true;
	}

	private static final String PARAM_CHANNEL = "channel";
	private static final String PARAM_OFFERID = "offerid";
	private static final String PARAM_REG_CHANNEL = "regChannel";
	private static final String PARAM_IMEI = "deviceid";

	/**
	 * Sent as visitor_switch and stays -1 unless setVisitorSwitch is called. An untouched request
	 * sends visitor_switch=-1, and setVisitorSwitch(1) makes it visitor_switch=1.
	 */
	private int mVisitorSwitch = -1;

	@Override
	protected String getUrl() {

		YSDKSystem ysdkSystem = YSDKSystem.getInstance();
		StringBuilder params = new StringBuilder();

		// Every value is URL-encoded before it is appended. channel comes first after the leading
		// ?, and each later parameter is joined with &.
		params.append("?").append(PARAM_CHANNEL).append('=').append(YSDKURLUtils.getUrlEncodeValue(ysdkSystem.getChannelId()));
		params.append('&').append(PARAM_OFFERID).append('=').append(YSDKURLUtils.getUrlEncodeValue(ysdkSystem.getOfferId()));

		String imei = StatApi.getInstance().getIMEI();

		params.append('&').append(PARAM_IMEI).append('=').append(YSDKURLUtils.getUrlEncodeValue(imei));
		params.append('&').append(PARAM_REG_CHANNEL).append('=').append(YSDKURLUtils.getUrlEncodeValue(mRegChannel));

		// openid is added only when ckIsEmpty reports the id as non-empty; otherwise the parameter
		// is left out entirely.
		if (!YSDKTextUtils.ckIsEmpty(mOpenId)) {
			params.append('&').append(PARAM_OPENID).append('=').append(YSDKURLUtils.getUrlEncodeValue(mOpenId));
		}

		String mac = DeviceUtils.getLocalMacAddress(YSDKSystem.getInstance().getApplicationContext());
		// An empty MAC is normalised to an empty string so the mac parameter is always present.
		if (YSDKTextUtils.ckIsEmpty(mac)) {
			mac = "";
		}
		params.append('&').append(PARAM_MAC).append('=').append(YSDKURLUtils.getUrlEncodeValue(mac));

		//上报平台字段
		String pfInfoForReport = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.Guest.pfStr();
		// The platform value is the start platform's pfStr joined to the Guest pfStr with an
		// underscore; for example, X and Y give X_Y.
		Logger.d("final platform:" + pfInfoForReport);
		params.append('&').append(PARAM_PLATFORM_PF).append('=').append(YSDKURLUtils.getUrlEncodeValue(pfInfoForReport));

		//上报防沉迷开关状态
		String hopeStr = "0";
		// The switch is read with false as the fallback, and it becomes client_hope_switch=1 when
		// enabled and client_hope_switch=0 otherwise.
		if(Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false)) {
			hopeStr = "1";
		}
		params.append('&').append(PARAM_HOPE_SWITCH).append('=').append(YSDKURLUtils.getUrlEncodeValue(hopeStr));


		params.append('&').append(PARAM_VISITOR_SWITCH).append('=').append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

		String loginParams = null;
		// If the shared parameters cannot be built, the whole URL is abandoned and an empty string
		// is returned instead of a partial address.
		try {
			loginParams = getBaseParams(ePlatform.Guest, mOpenId);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}

		Logger.d(params.toString());

		// The shared parameters are appended straight after the last query value, with no
		// separator added here.
		return getBaseUrl() + params.append(loginParams).toString();
	}

	@Override
	protected void onRequestFailure(int reason, String errorMessage) {
		// Both failure and success produce a GuestUserLoginResponse, so the handler always sees
		// one type; with a null handler the result is dropped.
		GuestUserLoginResponse response = new GuestUserLoginResponse();
		response.parseFailureResponse(reason, errorMessage);
		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}

	@Override
	protected void onRequestSuccess(int reason, SafeJSONObject jsonResult) {
		GuestUserLoginResponse response = new GuestUserLoginResponse();
		response.parseSuccessResponse(reason, jsonResult);
		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}

	/**
	 * Must be called before getUrl runs for the value to be sent.
	 */
	public void setVisitorSwitch(int switchValue) {
		mVisitorSwitch = switchValue;
	}
}
