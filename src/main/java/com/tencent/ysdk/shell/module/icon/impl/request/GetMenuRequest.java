/*
 * Builds the GET request that asks the server for the floating icon's menu and hands the outcome
 * to the caller as a GetMenuResponse. getUrl assembles the query from the constructor's platform,
 * openId, access token and menu tag, plus values read from YSDKSystem and IconApiImpl, then
 * appends the shared base parameters. Whichever of onRequestFailure or onRequestSuccess the
 * HttpRequest base calls, the result is parsed into a fresh GetMenuResponse and passed to the
 * handler, so the handler receives both outcomes through one callback.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;

public class GetMenuRequest extends HttpRequest
{
    private static final String PATH = "/icon/myapp_game_assist_menu";
    private HttpResponseHandler<GetMenuResponse> mResponseHandler;
    private ePlatform mPlatform;
    private String mOpenId;
    private String mAccessToken;
    private String mMenuTag;

    private static final String PARAM_CMD = "cmd";
    private static final String PARAM_CMD_VALUE = "get_menu";
    private static final String PARAM_PACKAGE_NAME = "pkg_name";
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_ICON_VERSION = "icon_version";
    private static final String PARAM_ICON_MENU_TAG = "menu_tag";
    private static final String PARAM_ICON_OPENAPPID = "openappid";

    private static final String PARAM_TEMP_PLATFORM = "pf";

    public GetMenuRequest(ePlatform ePlatform, String openId, String accessToken, String menuTag, HttpResponseHandler<GetMenuResponse> mResponseHandler)
    {
        super(PATH);
        this.mPlatform = ePlatform;
        this.mOpenId = openId;
        this.mAccessToken = accessToken;
        this.mMenuTag = menuTag;
        this.mResponseHandler = mResponseHandler;
    }

    @Override
    protected String getUrl()
    {
        // Query order is cmd=get_menu, pkg_name, access_token, icon_version, menu_tag, openappid,
        // pf. Package name, token and menu tag are URL-encoded; the other values are appended as
        // they are.
        StringBuilder sb = new StringBuilder();
        sb.append(PARAM_CMD).append("=").append(PARAM_CMD_VALUE);
        sb.append("&").append(PARAM_PACKAGE_NAME).append("=").append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getApplicationContext().getPackageName()));
        sb.append("&").append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        sb.append("&").append(PARAM_ICON_VERSION).append("=").append(IconApiImpl.getInstance().getIconVersion());
        sb.append("&").append(PARAM_ICON_MENU_TAG).append("=").append(YSDKURLUtils.getUrlEncodeValue(mMenuTag));
        sb.append("&").append(PARAM_ICON_OPENAPPID).append("=").append(YSDKSystem.getInstance().getQQAppId());
        sb.append("&").append(PARAM_TEMP_PLATFORM).append("=").append(mPlatform.val());
        // the access token is masked in the log
        Logger.d(sb.toString().replace(PARAM_ACCESSTOKEN + "=" + YSDKURLUtils.getUrlEncodeValue(mAccessToken), PARAM_ACCESSTOKEN + "=***"));
        // If the base parameters cannot be built, the method returns an empty string instead of a
        // partial URL.
        try
        {
            sb.append(getBaseParams(mPlatform, mOpenId));

        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return getBaseUrl() + "?" + sb.toString();
    }

    @Override
    protected void onRequestFailure(int flag, String msg)
    {
        // A failure still yields a response object, filled from the flag and message, so callers
        // need no separate error path.
        GetMenuResponse getMenuResponse = new GetMenuResponse();
        getMenuResponse.parseFailureResponse(flag, msg);
        // A null handler is allowed; the parsed response is then dropped.
        if(mResponseHandler != null)
        {
            mResponseHandler.onResponse(getMenuResponse);
        }
    }

    @Override
    protected void onRequestSuccess(int flag, SafeJSONObject json)
    {
        GetMenuResponse getMenuResponse = new GetMenuResponse();
        getMenuResponse.parseSuccessResponse(flag, json);
        if(mResponseHandler != null)
        {
            mResponseHandler.onResponse(getMenuResponse);
        }
    }
}
