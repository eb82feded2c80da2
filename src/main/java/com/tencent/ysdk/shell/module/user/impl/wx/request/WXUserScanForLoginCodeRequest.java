/*
 * Builds the GET request for a WeChat scan-code login and hands the parsed outcome to a
 * caller-supplied handler. The constructor stores the request values and turns on
 * device-identifier reporting. The base class then asks getUrl for the full address and calls back
 * onRequestSuccess or onRequestFailure. Each callback wraps the result in a
 * WXUserScanForloginResponse and passes it to the handler if one was given.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.net.URLEncoder;

public class WXUserScanForLoginCodeRequest extends HttpRequest {

	private final static String PATH = "/auth/wx_scan_code_login";
	
	private final static String PARAM_WX_APPID = "appid";
	private final static String PARAM_OPEN_APPID = "openappid";
	private final static String PARAM_SCOPE = "scope";
	private final static String PARAM_NONCESTR = "noncestr";
	private final static String PARAM_TIME_STAMP = "timestamp";
	
	String appid;
	String openappid;
	String scope;
	String noncestr;
	String timestamp;
	private HttpResponseHandler<WXUserScanForloginResponse> mResponseHandler;
	
	public WXUserScanForLoginCodeRequest(String appid,String openappid,String scope,String noncestr,String timestamp, HttpResponseHandler<WXUserScanForloginResponse> mResponseHandler) {
		super(PATH);
		this.appid = appid;
		this.openappid = openappid;
		this.scope = scope;
		this.noncestr = noncestr;
		this.timestamp = timestamp;
		this.mResponseHandler = mResponseHandler;
		reportIMEI = true;
	}
	
	@Override
	protected String getUrl() {
		
		// Stays empty on any failure, so a failed build yields an empty URL rather than an
		// exception.
		String urlPara = "";

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("?").append(PARAM_OPEN_APPID).append("=").append(openappid);
			// Only scope is percent-encoded as UTF-8, while openappid and noncestr go in as given;
			// a null scope throws here and ends in the catch below.
			sb.append("&").append(PARAM_SCOPE).append("=").append(URLEncoder.encode(scope, "UTF-8"));
			sb.append("&").append(PARAM_NONCESTR).append("=").append(noncestr);

			// Logged before the platform parameters are appended, so only the request-specific
			// part shows.
			Logger.d(sb.toString());

			urlPara += getBaseParams(ePlatform.WX,"");
			// The final shape is the base URL, then the query built above, then the WX platform
			// parameters.
			urlPara = getBaseUrl() + sb.append(urlPara).toString();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			urlPara = "";
		}

		return urlPara;
	}

	@Override
	protected void onRequestFailure(int retCode, String msg) {
		// 解析错误信息
		WXUserScanForloginResponse response = new WXUserScanForloginResponse();
		response.parseFailureResponse(retCode, msg);
		// With a null handler the response is parsed and then dropped.
		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}

	@Override
	protected void onRequestSuccess(int retCode, SafeJSONObject jsonObj) {
		// 解析数据
		WXUserScanForloginResponse response = new WXUserScanForloginResponse();
		response.parseSuccessResponse(retCode, jsonObj);
		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}

}
