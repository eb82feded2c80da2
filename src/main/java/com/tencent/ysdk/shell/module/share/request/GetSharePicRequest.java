/*
 * Uploads a PNG image with app, user and screen metadata as a multipart/form-data HTTP request,
 * then passes the parsed reply to a caller-supplied handler. The constructor reads the login
 * record to choose the openid and platform. It joins the text form parts from buildParams with the
 * file part from buildFileParams and stores the bytes in the inherited data field.
 * setURLConnectionCustomParam declares the matching boundary header, and both result callbacks
 * wrap the outcome in a GetSharePicResponse for the handler.
 */
package com.tencent.ysdk.shell.module.share.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;

public class GetSharePicRequest extends HttpRequest {

    /**
     * Boundary as declared in the Content-Type header; the delimiter written in the body is this
     * string with two more leading dashes, as multipart framing requires.
     */
    private static final String BOUNDARY = "----WebKitFormBoundarytxaLyddD7upAabGx";

    /**
     * Delimiter written before every body part; the same string followed by "--" closes the body.
     */
    private static final String BODY_BOUNDARY = "------WebKitFormBoundarytxaLyddD7upAabGx";

    private static final String PARAM_APPID = "appid";

    private static final String PARAM_PKG_NAME = "pkgname";

    private static final String PARAM_SHARE_TYPE = "shareType";

    private static final String PARAM_OPENID = "openid";

    private static final String PARAM_FROM_SCREEN_CAPTURE = "isScreenCap";

    private static final String PARAM_ORIENTATION = "orientation";

    private static final String HTTP_REQ_VALUE_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private static final String PATH = Config.readConfig("YSDK_SHARE_URL", "https://share-service.example/iconshare/share_info");

    private HttpResponseHandler<GetSharePicResponse> mResponseHandler;

    private String mAppid;

    private String mPkgName;

    private String mOpenId;

    ShareRet.ShareType mSharetype;

    private boolean isFromScreenCapture;

    private File mImage;

    private ePlatform mLoginPlatform;

    public GetSharePicRequest(File image, ShareRet.ShareType type, boolean screenCapture,
            HttpResponseHandler<GetSharePicResponse> handler) {
        super(PATH);
        this.mImage = image;
        mSharetype = type;
        isFromScreenCapture = screenCapture;
        // Without a login record the openid is empty and QQ is assumed, so the QQ appid is chosen
        // below.
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        if (record != null) {
            mOpenId = record.open_id;
            mLoginPlatform = ePlatform.getEnum(record.platform);
        } else {
            mOpenId = "";
            mLoginPlatform = ePlatform.QQ;
        }
        //此时,appId最好和用户当前登录渠道一致.
        mAppid = getAppid(mLoginPlatform);
        // The package name is URL-encoded before it is placed in a form part.
        mPkgName = YSDKURLUtils.getUrlEncodeValue(
                YSDKSystem.getInstance().getApplicationContext().getPackageName());

        mResponseHandler = handler;
        // Parts are joined in a fixed order: appid, pkgname, openid, isScreenCap ("1" or "0"), the
        // share type's enum name and the screen direction's enum name. Each part starts with the
        // delimiter and ends with CRLF, so plain concatenation keeps the framing intact.
        String data = buildParams(PARAM_APPID, mAppid) + buildParams(PARAM_PKG_NAME, mPkgName)
                + buildParams(PARAM_OPENID, mOpenId) + buildParams(PARAM_FROM_SCREEN_CAPTURE,
                screenCapture ? "1" : "0") + buildParams(PARAM_SHARE_TYPE, mSharetype.name())
                + buildParams(PARAM_ORIENTATION,
                YSDKSystem.getInstance().getGameScreenDir().name());
        // The file part carries the closing delimiter, so it must come last; the text parts are
        // encoded with the platform default charset by getBytes().
        this.data = merge(data.getBytes(), buildFileParams(image));
    }

    /**
     * Produces the image part: delimiter, a Content-Disposition with field name image and the
     * file's own name, Content-Type image/png, a blank line, the raw file bytes, then CRLF, the
     * delimiter and "--". If the file cannot be read, file2Byte gives zero bytes and the part is
     * sent with an empty body.
     */
    private byte[] buildFileParams(File file) {
        String head = "";
        head = head + BODY_BOUNDARY;
        head = head + "\r\n";
        head = head
                + MessageFormat.format("Content-Disposition: form-data; name=\"image\"; filename=\"{0}\"",
                file.getName());
        head = head + "\r\n";
        head = head + "Content-Type: image/png";
        head = head + "\r\n";
        head = head + "\r\n";

        String endString = "\r\n";
        endString = endString + BODY_BOUNDARY;
        endString = endString + "--";
        endString = endString + "\r\n";

        return merge(merge(head.getBytes(), file2Byte(file)), endString.getBytes());
    }

    /**
     * Returns one text part, filled in by MessageFormat and logged at debug level. For example,
     * ("appid", "123") gives the delimiter, CRLF, Content-Disposition: form-data; name="appid",
     * two CRLFs, 123 and a final CRLF.
     */
    private String buildParams(String key, String value) {
        Logger.d("GetSharePic", key + ": " + value);
        String paramsInfo = "";
        paramsInfo = paramsInfo + BODY_BOUNDARY;
        paramsInfo = paramsInfo + "\r\n";
        paramsInfo = paramsInfo + "Content-Disposition: form-data; name=\"{0}\"";
        paramsInfo = paramsInfo + "\r\n";
        paramsInfo = paramsInfo + "\r\n";
        paramsInfo = paramsInfo + "{1}";
        paramsInfo = paramsInfo + "\r\n";

        return MessageFormat.format(paramsInfo, key, value);
    }

    /**
     * Reads the whole file into memory. Returns no bytes if the file cannot be opened or read.
     */
    private byte[] file2Byte(File file) {

        // Starts as an empty array so that every failure path returns zero bytes rather than null.
        byte[] buffer = new byte[0];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when reading throws, so the stream is also released on the error paths.
            Closer.closeStream(fis);
        }
        return buffer;
    }

    /**
     * Only QQ and WX are told apart, and any other platform is treated as QQ. The WX appid is
     * therefore returned for WX alone.
     */
    private String getAppid(ePlatform platform) {
        // 当按照WX/QQ之外处理
        if (ePlatform.QQ != platform && ePlatform.WX != platform) {
            platform = ePlatform.QQ;
        }
        if (platform.val() == ePlatform.WX.val()) {
            return YSDKSystem.getInstance().getWXAppId();
        } else {
            return YSDKSystem.getInstance().getQQAppId();
        }
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2; neither input is changed.
     */
    private byte[] merge(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    @Override
    public String getOriginHostName() {
        return "share-service.example";
    }

    @Override
    protected String getUrl() {
        return PATH;
    }

    @Override
    protected void onRequestFailure(int code, String msg) {
        GetSharePicResponse response = new GetSharePicResponse();
        response.parseFailureResponse(code, msg);
        // Failure and success both reach the handler as a GetSharePicResponse; with a null handler
        // the result is dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject jsonObject) {
        GetSharePicResponse response = new GetSharePicResponse();
        response.parseSuccessResponse(code, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    public void setURLConnectionCustomParam(HttpURLConnection urlConnection) {
        super.setURLConnectionCustomParam(urlConnection);
        // setRequestProperty replaces any Content-Type set by the superclass call above. The
        // boundary here must equal BODY_BOUNDARY without its two leading dashes, or the parts
        // cannot be split.
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
    }
}
