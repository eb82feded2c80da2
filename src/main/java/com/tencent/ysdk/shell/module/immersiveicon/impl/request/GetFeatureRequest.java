/*
 * Builds the GET URL for the feature-list request and turns the server reply, success or failure,
 * into a GetFeatureResponse for the handler given at construction. getUrl joins the command,
 * package name, token, icon version, QQ app ID and platform value, then appends the base
 * parameters for platform and openId.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;

/**
 * ICON请求
 */
public class GetFeatureRequest extends HttpRequest
{
	/**
	 * Passed to the HttpRequest constructor as the request path.
	 */
	private static final String					PATH					= "/icon/myapp_game_assist_menu";

	private HttpResponseHandler<GetFeatureResponse>	mResponseHandler	= null;

	private ePlatform							mPlatform;															// 请求所用平台
	private String								mOpenId;															// 请求所用平台对应的openId

	private String								mAccessToken;														// 请求所用平台对应的 AccessToken

	private static final String					PARAM_PACKAGE_NAME		= "pkg_name";							// 发送请求的包名	

	private static final String					PARAM_CMD				= "cmd";											// 命令字段

	private static final String					PARAM_TEMP_PLATFORM		= "pf";											// 平台字段
	private static final String					PARAM_CMD_VALUE			= "get_game_menu";									// 命令字段的值

	private static final String					PARAM_ACCESSTOKEN		= "access_token";
	private static final String					PARAM_ICON_OPENAPPID	= "openappid";
	private static final String					PARAM_ICON_VERSION		= "icon_version";

	public GetFeatureRequest(ePlatform platform, String openId, String accessToken,
					HttpResponseHandler<GetFeatureResponse> responseHandler) {
		super(PATH);
		this.mPlatform = platform;
		this.mOpenId = openId;
		this.mAccessToken = accessToken;
		this.mResponseHandler = responseHandler;
	}

	@Override
	protected String getUrl() {

		// 构造请求参数
		StringBuilder sb_source = new StringBuilder();
		// Only the package name and token are URL-encoded; icon version comes from
		// ImmersiveIconApiImpl and is empty while the module switch is off.
		sb_source.append(PARAM_CMD).append("=").append(PARAM_CMD_VALUE);
		sb_source.append("&").append(PARAM_PACKAGE_NAME).append("=")
						.append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getApplicationContext().getPackageName()));
		sb_source.append("&").append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mAccessToken));
		sb_source.append("&").append(PARAM_ICON_VERSION).append("=")
						.append(ImmersiveIconApiImpl.getInstance().getIconVersion());
		sb_source.append("&").append(PARAM_ICON_OPENAPPID).append("=").append(YSDKSystem.getInstance().getQQAppId());
		sb_source.append("&").append(PARAM_TEMP_PLATFORM).append("=").append(mPlatform.val());
		// 日志中隐藏access_token
		Logger.d(sb_source.toString().replaceAll(PARAM_ACCESSTOKEN + "=[^&]*", PARAM_ACCESSTOKEN + "=***"));
		StringBuilder sb = new StringBuilder();
		try
		{
			sb.append(sb_source).append(this.getBaseParams(mPlatform, mOpenId));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			// On a base-parameter failure the URL is an empty string, not a partial one.
			return "";

		}
		return this.getBaseUrl() + "?" + sb.toString();

	}

	@Override
	protected void onRequestFailure(int resCode, String resp) {
		// A failure also yields a response object, so the handler gets exactly one callback per
		// request either way.
		GetFeatureResponse response = new GetFeatureResponse();
		response.parseFailureResponse(resCode, resp);
		if( this.mResponseHandler != null )
		{
			this.mResponseHandler.onResponse(response);
		}

	}

	@Override
	protected void onRequestSuccess(int resCode, SafeJSONObject json) {
		GetFeatureResponse response = new GetFeatureResponse();
		response.parseSuccessResponse(resCode, json);
		if( this.mResponseHandler != null )
		{
			this.mResponseHandler.onResponse(response);
		}

	}

}
