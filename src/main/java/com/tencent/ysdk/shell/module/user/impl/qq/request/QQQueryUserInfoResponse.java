/*
 * Wraps the server's reply to a QQ user-profile query in a UserInnerPersonInfo whose openId is
 * fixed by the constructor. When parseJson runs, it first lets the base class read the common
 * header, then fills nickname, gender, avatar, optional user id and location only if ret is 0. A
 * successful parse ends by writing the profile to QQUserTableModel, so the stored record and the
 * in-memory info match. toString adds the profile fields to the base class's text for logging.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;

import org.json.JSONException;

/**
 * qq登录信息获取接口
 * 
 */
public class QQQueryUserInfoResponse extends HttpResponse {

	private static final String PARAM_NICKNAME = "nickname";
	private static final String PARAM_PICTURE = "figureurl";
	private static final String PARAM_GENDER = "gender";
	private static final String PARAM_PROVINCE = "province";
	private static final String PARAM_COUNTRY = "country";
	private static final String PARAM_CITY = "city";
	private static final String PARAM_USERID = "user_id";
	private static final String PARAM_QQ_AVATAR = "qq_face_url";

	/**
	 * Public and created eagerly, so callers always get a non-null object; after a failed or
	 * non-zero reply it holds only the openId.
	 */
	public UserInnerPersonInfo info = new UserInnerPersonInfo();

	public QQQueryUserInfoResponse(String openid) {
		info.openId = openid;
	}

	private void parseQQQueryUserInfoRespones(SafeJSONObject data) {
		try {
			// If any getString call throws JSONException, the catch skips every later assignment
			// and the database save, so earlier fields stay set and later ones keep their old
			// values.
			info.nickName = data.getString(PARAM_NICKNAME);
			info.gender = data.getString(PARAM_GENDER);

			String picUrl = "";
			// qq_face_url takes priority; figureurl is read only when qq_face_url is absent, and
			// the chosen URL is handed to setPicURLs for the QQ platform.
			if (data.has(PARAM_QQ_AVATAR)) {
				picUrl = data.getString(PARAM_QQ_AVATAR);
			} else {
				picUrl = data.getString(PARAM_PICTURE);
			}
			info.setPicURLs(ePlatform.QQ,picUrl);
			// user_id is optional, so a reply without it leaves userId untouched instead of
			// aborting the parse.
			if (data.has(PARAM_USERID)) {
				info.userId = data.getString(PARAM_USERID);
			}
			info.country = data.getString(PARAM_COUNTRY);
			info.city = data.getString(PARAM_CITY);
			info.province = data.getString(PARAM_PROVINCE);
			Logger.d("YSDK_USER_QQ", info.toString());
			// Reached only after every required field was read without an exception.
			QQUserTableModel.savePersonInfo(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parseJson(SafeJSONObject data) {
		super.parseBaseJson(data);
		// ret is set by parseBaseJson on the line above, so the order of these two calls matters.
		if (this.ret == 0) {
			parseQQQueryUserInfoRespones(data);
		} else {
			Logger.w(data.toString());
		}

	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Fields are concatenated directly, so a null field prints as "null"; openId and userId
		// are not included.
		String nickNameStr = "&nickName=" + info.nickName;
		String genderStr = "&gender=" + info.gender;
		String smallStr = "&pictureSmall=" + info.pictureSmall;
		String middleStr = "&pictureMiddle=" + info.pictureMiddle;
		String largeStr = "&pictureLarge=" + info.pictureLarge;
		String provinceStr = "&province=" + info.province;
		String countryStr = "&country=" + info.country;
		String cityStr = "&city=" + info.city;
		builder.append(super.toString());
		builder.append(nickNameStr + genderStr + smallStr + middleStr
				+ largeStr + provinceStr + countryStr + cityStr);
		return builder.toString();
	}
}
