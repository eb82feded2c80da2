/*
 * Builds the query URL for a message-push fetch and turns the server's reply into a
 * GetMsgListResponse for an optional handler. The constructor captures scene, platform, identity,
 * token and message list, and reads the visitor flag at that moment. setPayErrorCode can be called
 * after construction, but only has effect if it runs before getUrl, because getUrl reads every
 * field when it assembles the query. Success and failure each build a fresh response object and
 * deliver it through the same handler.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GetMsgListRequest extends HttpRequest
{

	/**
	 * Request path passed to the base class; getBaseUrl supplies what precedes it in the final
	 * URL.
	 */
	private static final String PATH = "/msg/msg_push";
	// 公参id
	private static final String PARAM_ACCESSTOKEN = "access_token";
	private static final String PARAM_CHANNEL = "channel";
	private static final String PARAM_REG_CHANNEL = "regChannel";
	private static final String PARAM_OFFERID = "offerid";
	private static final String PARAM_APPID_QQ = "openappid";
	private static final String PARAM_MSG_LIST = "msg_list";
	private static final String PARAM_SCENE = "scene";
	private static final String PARAM_IS_VISITOR = "is_visitor";
	private static final String PARAM_PAY_ERRORCODE = "pay_errcode";

	private ePlatform mPlatform;

	private String mOpenId;
	private String mAccessToken;
	private HttpResponseHandler<GetMsgListResponse> mResponseHandler;

	private String mMsgList;
	private String mScene;
	private boolean mIsVisitor;
	private String mPayErrorCode;

	/**
	 * The constant names are sent verbatim through name(), so renaming one changes the scene value
	 * the server receives; for example afterpayFailed is sent as scene=afterpayFailed.
	 */
	public enum SCENE
	{
		login, afterpay, afterpayFailed
	}

	public GetMsgListRequest(SCENE scene, ePlatform platform, String openId, String accessToken, String msgList,
							 HttpResponseHandler<GetMsgListResponse> responseHandler)
	{
		super(PATH);
		mMsgList = msgList;
		mPlatform = platform;
		mOpenId = openId;
		mAccessToken = accessToken;
		mResponseHandler = responseHandler;
		mScene = scene.name();
		// Read once here, so a later change of visitor state does not affect this request's
		// is_visitor value.
		mIsVisitor = AntiAddictionApi.getInstance().isVisitorState();
	}

	@Override
	protected String getUrl()
	{
		StringBuilder builder = new StringBuilder();
		// Each value is URL-encoded except openappid, which is appended as returned by getQQAppId.
		builder.append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
		builder.append("&").append(PARAM_MSG_LIST).append("=").append(YSDKURLUtils.getUrlEncodeValue(mMsgList));
		builder.append("&").append(PARAM_APPID_QQ).append("=").append(YSDKSystem.getInstance().getQQAppId());
		builder.append("&").append(PARAM_REG_CHANNEL).append("=").
				append(YSDKURLUtils.getUrlEncodeValue(UserApi.getInstance().getRegisterChannelId()));
		builder.append("&").append(PARAM_CHANNEL).append("=").
				append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getChannelId()));
		builder.append("&").append(PARAM_OFFERID).append("=").
				append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
		builder.append("&").append(PARAM_OFFERID).append("=").
				append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
		builder.append("&").append(PARAM_SCENE).append("=").
				append(YSDKURLUtils.getUrlEncodeValue(mScene));
		// The boolean is sent as 1 or 0.
		builder.append("&").append(PARAM_IS_VISITOR).append("=").
				append(YSDKURLUtils.getUrlEncodeValue(mIsVisitor ? "1" : "0"));
		builder.append("&").append(PARAM_PAY_ERRORCODE).append("=").
				append(YSDKURLUtils.getUrlEncodeValue(mPayErrorCode));
		// The regex replaces the token value up to the next &, so access_token=abc&msg_list=x is
		// logged as access_token=***&msg_list=x.
		Logger.d(builder.toString().replaceAll(PARAM_ACCESSTOKEN + "=[^&]*", PARAM_ACCESSTOKEN + "=***"));


		try
		{
			// The common parameters are appended after the debug log line, so they never appear in
			// it.
			builder.append(getBaseParams(mPlatform, mOpenId));
		} catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			// When the common parameters cannot be built, an empty URL is returned instead of a
			// partial one.
			return "";
		}
		return getBaseUrl() + "?" + builder.toString();
	}

	@Override
	protected void onRequestFailure(int code, String msg)
	{
		GetMsgListResponse response = new GetMsgListResponse();
		response.parseFailureResponse(code, msg);
		// The handler may be null, in which case the parsed response is simply dropped.
		if (mResponseHandler != null)
		{
			mResponseHandler.onResponse(response);
		}
	}

	@Override
	protected void onRequestSuccess(int code, SafeJSONObject data)
	{
		Logger.d("MSG_PUSH", data.toString());
		GetMsgListResponse response = new GetMsgListResponse();
		response.parseSuccessResponse(code, data);
		if (mResponseHandler != null)
		{
			mResponseHandler.onResponse(response);
		}

	}

	/**
	 * Must be called before getUrl runs for the pay_errcode value to be sent.
	 */
	public void setPayErrorCode(String mPayErrorCode)
	{
		this.mPayErrorCode = mPayErrorCode;
	}
}
