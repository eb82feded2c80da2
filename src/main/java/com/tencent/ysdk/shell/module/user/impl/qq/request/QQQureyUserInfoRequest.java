/*
 * Builds and sends the HTTP query for a QQ user's profile, identified by an open id and an access
 * token. getUrl joins the base URL, a "?openkey=" pair with the URL-encoded token, and the shared
 * parameters from getBaseParams for the QQ platform. Success and failure both produce a
 * QQQueryUserInfoResponse seeded with the same open id, which is handed to the optional handler.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

/**
 * qq登录信息获取接口
 */
public class QQQureyUserInfoRequest extends HttpRequest {

	private static final String PARAM_ACCESSTOKEN = "openkey";
	private final static String PATH = "/relation/qq_userinfo";

	private String mAccessToken;
	private String mOpenId;

	/**
	 * Optional; when null, the parsed response is built and then dropped.
	 */
	private HttpResponseHandler<QQQueryUserInfoResponse> mResponseHandler;

	@Override
	protected String getUrl() {
		String baseParams;
		try {
			// If building the shared parameters throws, getUrl logs and returns an empty string
			// instead of a partial URL.
			baseParams = getBaseParams(ePlatform.QQ, mOpenId);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("?");
		builder.append(PARAM_ACCESSTOKEN).append("=")
				.append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
		// baseParams is appended directly after the openkey value; no separator is added here.
		return getBaseUrl() + builder.toString() + baseParams;
	}

	/**
	 * The token is stored as given and URL-encoded only when getUrl builds the query.
	 */
	public QQQureyUserInfoRequest(String openid, String token,
			HttpResponseHandler<QQQueryUserInfoResponse> handler) {
		super(PATH);
		mOpenId = openid;
		mAccessToken = token;
		mResponseHandler = handler;
	}

	@Override
	protected void onRequestFailure(int returnCode, String msg) {
		// A fresh response is built for each outcome, so failure results also carry the request's
		// open id.
		QQQueryUserInfoResponse response = new QQQueryUserInfoResponse(mOpenId);
		response.parseFailureResponse(returnCode, msg);
		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}

	@Override
	protected void onRequestSuccess(int returnCode, SafeJSONObject data) {
		QQQueryUserInfoResponse response = new QQQueryUserInfoResponse(mOpenId);
		response.parseSuccessResponse(returnCode, data);
		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}
}
