/*
 * Keeps one row per open_id in the wx_user_info table, holding a WX user's login state
 * (WXUserLoginRet) and profile (UserInnerPersonInfo) side by side. The save methods first ask
 * hasUserLoginRet whether a row for the open_id exists, then insert or update, so login and
 * profile data end up merged in the same row. Each write first goes through a ContentValues
 * builder that skips empty fields, so an update leaves earlier stored values in place. Reads pull
 * the first row of a cursor into an entity, replacing null strings with "". readLastUserLoginRet
 * picks the row with the newest update_at. clearUserLoginRet blanks the credentials of every row.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;

/**
 * 用户登录信息表（wx_user_info）维持两个数据持久化操作 1.持久化登录态
 * 
 * 
 * @see WXUserLoginRet 2.持久化用户个人信息
 * @see UserInnerPersonInfo
 *      <p>
 *      记录以OpenId区分
 * 
 */
public class WXUserTableModel extends BaseTableModel
{
	public static final String					TAG										= "WXUserTableModel";

	public static final String					TABLE_NAME								= "wx_user_info";
	// 表初始化时的创建语句
	public static final String					TABLE_CREATE_SQL						= "CREATE TABLE IF NOT EXISTS [wx_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[user_id] NVARCHAR(128)  NULL,[access_token_expire] REAL  NULL,[access_token] VARCHAR(256)  NULL,[refresh_token] VARCHAR(256)  NULL,[refresh_token_expire] REAL  NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[nickname] NVARCHAR(64)  NULL,[age] INTEGER  NULL,[pictureUrl] VARCHAR(256)  NULL,[gender] INTEGER DEFAULT '''-1''' NULL,[country] NVARCHAR(64)  NULL,[province] NVARCHAR(64)  NULL,[city] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)";
	// 表删除语句
	public static final String					TABLE_DROP_SQL							= "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * wx_user_info表的字段定义
	 */
	private static final String					col_open_id								= "open_id";
	/**
	 * The constants below must match the column names in TABLE_CREATE_SQL, since every query and
	 * ContentValues key uses them. Note that col_regChannel maps to the column "regc".
	 */
	private static final String					col_user_id								= "user_id";
	private static final String					col_access_token_expire					= "access_token_expire";
	private static final String					col_access_token						= "access_token";
	private static final String					col_refresh_token						= "refresh_token";
	private static final String					col_refresh_token_expire				= "refresh_token_expire";
	private static final String					col_pf									= "pf";
	private static final String					col_pf_key								= "pf_key";
	private static final String					col_regChannel							= "regc";
	private static final String					col_nickname							= "nickname";
	private static final String					col_age									= "age";
	private static final String					col_pic									= "pictureUrl";
	private static final String					col_gender								= "gender";
	private static final String					col_country								= "country";
	private static final String					col_province							= "province";
	private static final String					col_city								= "city";
	private static final String					col_is_active							= "is_active";
	private static final String					col_create_at							= "create_at";
	private static final String					col_update_at							= "update_at";

	/**
	 * 置空所有用户登录态信息
	 * 
	 * @return 被更新的行数
	 */
	public static int clearUserLoginRet()
	{
		// The update passes no where clause, so it touches every row in the table, not just the
		// current user's. Profile columns and open_id are left as they are.
		ContentValues fields = new ContentValues();
		fields.put(col_access_token, "");
		fields.put(col_access_token_expire, 0);
		fields.put(col_refresh_token, "");
		fields.put(col_refresh_token_expire, 0);
		fields.put(col_pf, "");
		fields.put(col_pf_key, "");
		fields.put(col_is_active, 0);// 清除的时候需要注意，强制设置为不可用
		// Every cleared row gets the same update_at. readLastUserLoginRet orders by this column,
		// so after a clear no single row is newer than the others.
		fields.put(col_update_at, System.currentTimeMillis());// 同步更新时间
		int result = WXUserDBHelper.getInstance().update(TABLE_NAME, fields,
				null, null);
		Logger.d(TAG, "clearUserLoginRet rows:" + result);
		return result;

	}

	/**
	 * 清除数据库中的所有记录
	 */
	public static int deleteAll()
	{
		// Delegates to the BaseTableModel helper, bound to this table's database helper.
		return deleteAll(WXUserDBHelper.getInstance(), TABLE_NAME);
	}

	/**
	 * 从查询结果中解出用户登录态的实体
	 * 
	 * @param cursor
	 *            Db目标检索内容
	 * @return 用户登录登录态实体
	 */
	private static WXUserLoginRet getLoginInfoFromColumnData(Cursor cursor)
	{
		// The result is never null. A null or empty cursor yields a default WXUserLoginRet, and
		// callers must tell an empty result apart by its fields.
		WXUserLoginRet result = new WXUserLoginRet();
		try
		{// 加入防炸措施
			if (null != cursor && cursor.getCount() > 0)
			{
				// Only the first row is read. readLastUserLoginRet already limits the query to one
				// row.
				cursor.moveToFirst();
				String openid = getStringByName(cursor, col_open_id);
				result.open_id = (null != openid ? openid : "");
				// open_id is written and read with the plain helpers, while the credential and
				// profile text columns are written with putEnValues and read with
				// getDesStringByName. Any new column should use the same pair on both sides.
				String accessToken = getDesStringByName(cursor, col_access_token);
				result.access_token = (null != accessToken ? accessToken
						: "");
				result.access_token_expire = getLongByName(cursor,
						col_access_token_expire);
				String refresh_token = getDesStringByName(cursor,
						col_refresh_token);
				result.refresh_token = (null != refresh_token ? refresh_token
						: "");
				result.refresh_token_expire = getLongByName(cursor,
						col_refresh_token_expire);
				String pf = getDesStringByName(cursor, col_pf);
				result.pf = (null != pf ? pf : "");
				String pfKey = getDesStringByName(cursor, col_pf_key);
				result.pf_key = (null != pfKey ? pfKey : "");
				String regChannel = getDesStringByName(cursor, col_regChannel);
				// An empty regc falls back to the fixed default channel. userLoginRet2CV skips
				// storing default channels, so such a row reads back as this constant.
				result.setRegChannel(YSDKTextUtils.ckIsEmpty(regChannel) ? "00000000"
						: regChannel);
				result.create_timestamp = getLongByName(cursor, col_create_at);
				result.update_timestamp = getLongByName(cursor, col_update_at);
			}
		} catch (Exception e)
		{
			// Exceptions are only printed, so the caller may get a partly filled entity, for
			// example tokens set but no timestamps.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从查询结果中解出用户信息实体
	 * 
	 * @param cursor
	 * @return 用户个人信息
	 */
	private static UserInnerPersonInfo getUserInfoFromColumnData(Cursor cursor)
	{
		// Both branches return a new UserInnerPersonInfo, so the result is never null. An empty
		// cursor gives an entity with no fields set.
		UserInnerPersonInfo result = null;
		if (null != cursor && cursor.getCount() != 0)
		{
			result = new UserInnerPersonInfo();
			try
			{
				getUserInfoFromColumnDataInner(cursor, result);
			} catch (Exception e)
			{
				// An exception is logged, and whatever fields were set before it stay in the
				// returned object.
				Logger.e(TAG, e);
			}
		} else
		{
			result = new UserInnerPersonInfo();
		}
		return result;
	}

	/**
	 * 直接跟表字段结合的数据提取方法
	 * 
	 * @param cursor
	 * @param result
	 */
	private static void getUserInfoFromColumnDataInner(Cursor cursor,
			UserInnerPersonInfo result)
	{
		// The caller has already checked that the cursor has rows.
		cursor.moveToFirst();
		String openid = getStringByName(cursor, col_open_id);
		result.openId = (null != openid ? openid : "");
		String userId = getDesStringByName(cursor, col_user_id);
		result.userId = (null != userId ? userId : "");
		String nickname = getDesStringByName(cursor, col_nickname);
		result.nickName = (null != nickname ? nickname : "");
		// The gender column is declared INTEGER but is stored and read back as a string.
		String gender = getDesStringByName(cursor, col_gender);
		result.gender = (null != gender ? gender : "");

		String image = getDesStringByName(cursor, col_pic);
		// The picture is stored as a single URL and attached to the entity under ePlatform.WX.
		result.setPicURLs(ePlatform.WX, null != image ? image : "");

		String country = getDesStringByName(cursor, col_country);
		result.country = (null != country ? country : "");
		String province = getDesStringByName(cursor, col_province);
		result.province = (null != province ? province : "");
		String city = getDesStringByName(cursor, col_city);
		result.city = (null != city ? city : "");
	}

	/**
	 * 检查是否在持久化缓存中存在OpenId为openId的用户数据
	 */
	private static boolean hasUserLoginRet(String openId)
	{
		// This counts any row with the open_id, whether it was written by the login path or the
		// profile path. That is what makes both save methods update one shared row.
		DBQueryParams query = new DBQueryParams();
		query.setTable(TABLE_NAME);
		query.setSelection(" " + col_open_id + " = ? ");
		query.setSelectionArgs(new String[] { openId });
		Cursor cursor = WXUserDBHelper.getInstance().queryInfo(query);
		boolean result = false;
		try
		{
			if (null != cursor)
			{
				result = cursor.getCount() > 0;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The cursor is closed outside the try, so it is still released when getCount throws.
		if (null != cursor)
		{
			cursor.close();
		}
		return result;
	}

	/**
	 * 将用户登录态数据插入到缓存中
	 * 
	 * @param ret
	 * 
	 * @return 操作是否被执行成功
	 */
	private static boolean insertUserLoginRet(WXUserLoginRet ret)
	{
		ContentValues fields = userLoginRet2CV(ret);
		// An insert result of -1 is treated as failure. Any other value counts as success.
		return WXUserDBHelper.getInstance().insert(TABLE_NAME, null, fields) != -1;
	}

	/**
	 * 插入用户个人信息
	 * 
	 * @param info
	 * @return 操作是否被执行成功
	 */
	private static boolean insertUserPersonInfo(UserInnerPersonInfo info)
	{
		Logger.d(TAG, "insertUserPersonInfo:");
		ContentValues fields = personInfo2CV(info);
		return WXUserDBHelper.getInstance().insert(TABLE_NAME, null, fields) != -1;
	}

	/**
	 * 将UserInnerPersonInfo实体序列化到{@link ContentValues}中备用
	 * 
	 * @param info
	 * @return 所形成的{@link ContentValues}
	 */
	private static ContentValues personInfo2CV(UserInnerPersonInfo info)
	{
		ContentValues fields = new ContentValues();
		// open_id is always put, even when empty, because it is the unique key. Empty profile
		// fields are left out, so an update does not erase values that were stored earlier.
		putValues(fields, col_open_id, info.openId);
		if (!YSDKTextUtils.ckIsEmpty(info.userId))
		{
			putEnValues(fields, col_user_id, info.userId);
		}
		if (!YSDKTextUtils.ckIsEmpty(info.nickName))
		{
			putEnValues(fields, col_nickname, info.nickName);
		}
		if (!YSDKTextUtils.ckIsEmpty(info.gender))
		{
			putEnValues(fields, col_gender, info.gender);
		}
		if (!YSDKTextUtils.ckIsEmpty(info.pictureURL))
		{
			putEnValues(fields, col_pic, info.pictureURL);
		}
		
		if (!YSDKTextUtils.ckIsEmpty(info.country))
		{
			putEnValues(fields, col_country, info.country);
		}
		if (!YSDKTextUtils.ckIsEmpty(info.province))
		{
			putEnValues(fields, col_province, info.province);
		}
		if (!YSDKTextUtils.ckIsEmpty(info.city))
		{
			putEnValues(fields, col_city, info.city);
		}
		// create_at is reset to now on every profile save, even when the row already exists.
		// userLoginRet2CV instead keeps ret.create_timestamp when it is non-zero.
		putValues(fields, col_create_at, System.currentTimeMillis());
		putValues(fields, col_update_at, System.currentTimeMillis());
		return fields;
	}

	/**
	 * 从缓存中读取最后一次有效登录登录态，根据更新时间戳
	 * 
	 * @return 获取结果
	 */
	public static WXUserLoginRet readLastUserLoginRet()
	{
		DBQueryParams query = new DBQueryParams();
		query.setTable(TABLE_NAME);
		// A profile save also moves update_at forward, so the row returned is the one most
		// recently written by either save path.
		query.setOrderBy(" `" + col_update_at + "` DESC ");
		query.setLimit("1");
		Cursor cursor = WXUserDBHelper.getInstance().queryInfo(query);
		WXUserLoginRet result = getLoginInfoFromColumnData(cursor);
		if (null != cursor)
		{
			cursor.close();
		}
		return result;
	}

	/**
	 * 读取个人信息
	 * 
	 * @param open_id
	 * @return 用户个人信息
	 */
	public static UserInnerPersonInfo readPersonInfoByOpenId(String open_id)
	{
		DBQueryParams query = new DBQueryParams();
		query.setTable(TABLE_NAME);
		query.setSelection(" `" + col_open_id + "` = ? ");
		query.setSelectionArgs(new String[] { open_id });
		// open_id is UNIQUE, so the limit only guards against extra rows. A missing open_id yields
		// an empty UserInnerPersonInfo.
		query.setLimit("1");
		Cursor cursor = WXUserDBHelper.getInstance().queryInfo(query);
		UserInnerPersonInfo result = getUserInfoFromColumnData(cursor);
		if (null != cursor)
		{
			cursor.close();
		}
		return result;
	}

	/**
	 * 同步用户信息
	 * 
	 * @param info
	 * @return 操作是否被执行成功
	 */
	public static boolean savePersonInfo(UserInnerPersonInfo info)
	{
		Logger.d(TAG, "savePersonInfo:");
		// A null info or null openId is rejected without touching the database. An empty openId is
		// still accepted.
		if (info == null || info.openId == null)
		{
			return false;
		}
		// Checking and then writing are two separate database calls, with no lock held between
		// them in this code.
		if (!hasUserLoginRet(info.openId))
		{// 如果缓存数据库中没有，则插入
			return insertUserPersonInfo(info);
		} else
		{ // 否则更新
			return updateUserPersonInfo(info);
		}
	}

	/**
	 * 将UserLoginRet的数据备份或者更新到缓存中 通过OpenId是否已存在来区别插入或者更新操作
	 * 
	 * @param ret
	 */
	public static boolean saveUserLoginRet(WXUserLoginRet ret)
	{
		// Same rule as savePersonInfo. An empty open_id still passes this check.
		if (ret == null || ret.open_id == null)
		{
			return false;
		}
		if (!hasUserLoginRet(ret.open_id))
		{// 如果缓存数据库中没有，则插入
			return insertUserLoginRet(ret);
		} else
		{// 如果存在，则更新
			return updateUserLoginRet(ret);
		}
	}

	/**
	 * 将用户登录态数据更新到缓存中
	 * 
	 * @param ret
	 * 
	 * @return 操作是否被执行成功
	 */
	private static boolean updateUserLoginRet(WXUserLoginRet ret)
	{
		ContentValues fields = userLoginRet2CV(ret);
		String[] args = { ret.open_id };
		// Success means at least one row changed. Because open_id is unique, that is normally
		// exactly one.
		return WXUserDBHelper.getInstance().update(TABLE_NAME, fields,
				" `" + col_open_id + "` = ? ", args) != 0;
	}

	/**
	 * 更新用户个人信息
	 * 
	 * @param info
	 * @return 操作是否被执行成功
	 */
	private static boolean updateUserPersonInfo(UserInnerPersonInfo info)
	{
		Logger.d(TAG, "updateUserPersonInfo:");
		ContentValues fields = personInfo2CV(info);
		String[] args = { info.openId };
		return WXUserDBHelper.getInstance().update(TABLE_NAME, fields,
				" `" + col_open_id + "` = ? ", args) != 0;
	}

	/**
	 * 将UserLoginRet实体序列化到{@link ContentValues}中备用
	 * 
	 * @param ret
	 * 
	 * @return 所形成的{@link ContentValues}
	 */
	private static ContentValues userLoginRet2CV(WXUserLoginRet ret)
	{
		ContentValues fields = new ContentValues();
		putValues(fields, col_open_id, ret.open_id);
		// Each token is written together with its expiry only when the token is non-empty. An
		// empty token therefore keeps the old token and expiry on update, instead of zeroing them
		// the way clearUserLoginRet does.
		if (!YSDKTextUtils.ckIsEmpty(ret.access_token))
		{
			putEnValues(fields, col_access_token, ret.access_token);
			putValues(fields, col_access_token_expire, ret.access_token_expire);
		}
		if (!YSDKTextUtils.ckIsEmpty(ret.refresh_token))
		{
			putEnValues(fields, col_refresh_token, ret.refresh_token);
			putValues(fields, col_refresh_token_expire,
					ret.refresh_token_expire);
		}
		if (!YSDKTextUtils.ckIsEmpty(ret.pf))
		{

			putEnValues(fields, col_pf, ret.pf);
		}
		if (!YSDKTextUtils.ckIsEmpty(ret.pf_key))
		{
			putEnValues(fields, col_pf_key, ret.pf_key);
		}
		// 仅保存非默认的注册渠道
		if (!YSDKSystem.getInstance().isDefauleChannel(ret.getRegChannel()))
		{
			putEnValues(fields, col_regChannel, ret.getRegChannel());
		}
		// On the first save create_timestamp is 0, so the current time is used. An entity read
		// back from the table carries its stored create_at, and saving it again keeps that value.
		long v_create_at = ret.create_timestamp == 0 ? System
				.currentTimeMillis() : ret.create_timestamp;
		putValues(fields, col_create_at, v_create_at);

		putValues(fields, col_update_at, System.currentTimeMillis());// 每次更新时候获取当前时间戳作为最近一次更新时间
		// This reverses the is_active 0 that clearUserLoginRet sets, marking the row usable again
		// after any save.
		putValues(fields, col_is_active, 1);// 默认保存进去后为有效的
		return fields;
	}
}
