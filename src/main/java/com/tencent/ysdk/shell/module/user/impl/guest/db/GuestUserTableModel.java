/*
 * Persists guest login results in the guest_user_info table through the GuestUserDBHelper
 * singleton, keeping at most one row per open_id. saveUserLoginRet looks for an existing row and
 * then updates or inserts it, and both paths build their column set with userLoginRet2CV.
 * readLastUserLoginRet reads back the row with the greatest update_at and maps it through
 * getColumnData. clearUserLoginRet blanks the login fields of every row and marks them inactive
 * without deleting them, while deleteAll removes the rows.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserLoginRet;

/**
 * 游客登录返回信息表 </br>
 *
 */
public class GuestUserTableModel extends BaseTableModel {

	public static final String TAG               = "GuestUserTableModel";
	public static final String TABLE_NAME        = "guest_user_info";
	/**
	 * open_id is UNIQUE NOT NULL, so a second insert for the same open_id fails; saveUserLoginRet
	 * avoids that by looking the id up first. update_at has a default, but every insert and update
	 * in this class sets it explicitly to epoch milliseconds.
	 */
	public static final String TABLE_CREATE_SQL  = "CREATE TABLE IF NOT EXISTS [guest_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)";
	public static final String TABLE_DROP_SQL    = "DROP TABLE IF EXISTS guest_user_info";

	/**
	 * Column names used in ContentValues and selections; each must match a column in
	 * TABLE_CREATE_SQL, and regc holds the value from getRegChannel.
	 */
	private static final String col_open_id = "open_id";
	private static final String col_pf = "pf";
	private static final String col_pf_key = "pf_key";
	private static final String col_regChannel = "regc";
	private static final String col_create_at = "create_at";
	private static final String col_update_at = "update_at";
	private static final String col_is_active = "is_active";


	/**
	 * Removes every row of the table through the inherited deleteAll and returns what it reports.
	 */
	public static int deleteAll() {
		return deleteAll(GuestUserDBHelper.getInstance(), TABLE_NAME);
	}

	/**
	 * 清空账号缓存</br>
	 *
	 * @return 受影响行数
	 */
	public static int clearUserLoginRet() {
		// No selection is passed to update, so every row is affected. open_id and create_at are
		// left untouched, so the rows remain, and readLastUserLoginRet still returns the last
		// cleared row with empty pf and pf_key and the fallback channel.
		ContentValues cv = new ContentValues();

		cv.put(col_pf, "");
		cv.put(col_pf_key, "");
		cv.put(col_is_active, 0);
		cv.put(col_regChannel, "");
		cv.put(col_update_at, System.currentTimeMillis());

		int rows = GuestUserDBHelper.getInstance().update(TABLE_NAME, cv, null, null);
		Logger.d("GuestUserDBHelper", "clearUserLoginRet rows:" + rows);
		return rows;
	}

	/**
	 * 缓存账号信息</br>
	 *
	 * @param userLoginRet
	 *            账号信息
	 * @return 是否缓存成功
	 */
	public static boolean saveUserLoginRet(GuestUserLoginRet userLoginRet) {
		// A null object or a null open_id returns false before the database is touched, because
		// open_id is both required by the table and used as the lookup key.
		if (userLoginRet == null || userLoginRet.open_id == null) {
			return false;
		}

		// This is a check-then-write upsert: an existing open_id row is updated in place, and
		// otherwise a new row is inserted. The result is the success of whichever write ran.
		if (hasUserLoginRet(userLoginRet.open_id)) {
			return updateUserLoginRet(userLoginRet);
		} else {
			return insertUserLoginRet(userLoginRet);
		}
	}

	/**
	 * 是否存在指定的 Open id的信息
	 *
	 * @param openId
	 *            openId
	 * @return 是否存在
	 */
	private static boolean hasUserLoginRet(String openId) {
		boolean hasUserLoginRet = false;

		// Selects rows whose open_id equals the argument; any count above zero means the id is
		// already stored.
		DBQueryParams params = new DBQueryParams();
		params.setTable(TABLE_NAME);
		params.setSelection(" " + col_open_id + " = ? ");
		params.setSelectionArgs(new String[] { openId });

		Cursor c = GuestUserDBHelper.getInstance().queryInfo(params);

		try {
			// A null cursor, or an exception while counting, is treated as not present, which
			// routes saveUserLoginRet to an insert.
			if (c != null && c.getCount() > 0) {
				hasUserLoginRet = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The close is outside the try so the cursor is released even when getCount throws.
		if (c != null) {
			c.close();
		}

		return hasUserLoginRet;
	}

	/**
	 * 保存一个最新的账号信息
	 *
	 * @param info
	 *            账号信息
	 * @return 插入成功与否
	 */
	private static boolean insertUserLoginRet(GuestUserLoginRet info) {
		ContentValues cv = userLoginRet2CV(info);
		// A result of -1 is treated as a failed insert, for example when the unique open_id
		// already exists.
		long id = GuestUserDBHelper.getInstance().insert(TABLE_NAME, null, cv);
		return id != -1;
	}

	/**
	 * 选择最后一次账号信息
	 *
	 * @return 账号信息，无记录时为空的账号信息对象
	 */
	public static GuestUserLoginRet readLastUserLoginRet() {
		DBQueryParams params = new DBQueryParams();
		params.setTable(TABLE_NAME);
		// Sorts by newest update_at first with a limit of one, so only the most recently saved or
		// cleared row is read.
		params.setOrderBy(" `" + col_update_at + "` DESC ");
		params.setLimit("1");

		Cursor c = GuestUserDBHelper.getInstance().queryInfo(params);

		// getColumnData never returns null; with no rows it yields a new GuestUserLoginRet with
		// default fields.
		GuestUserLoginRet userLoginRet = getColumnData(c);

		if (c != null) {
			c.close();
		}

		return userLoginRet;
	}

	/**
	 * 更新账号信息
	 *
	 * @param info
	 *            账号信息
	 * @return 更新成功与否
	 */
	private static boolean updateUserLoginRet(GuestUserLoginRet info) {
		ContentValues cv = userLoginRet2CV(info);
		// Matches on open_id, and zero updated rows is reported as failure.
		String whereClause = " `" + col_open_id + "` = ? ";
		String[] whereArgs = new String[] { info.open_id };
		int rows = GuestUserDBHelper.getInstance().update(TABLE_NAME, cv, whereClause, whereArgs);
		return rows != 0;
	}

	/**
	 * 账号信息转换 ContentValues</br>
	 *
	 * @param info
	 *            账号信息
	 * @return 构建ContentValues
	 */
	private static ContentValues userLoginRet2CV(GuestUserLoginRet info) {
		ContentValues cv = new ContentValues();
		// open_id is always written, which lets the update path match on it and lets the insert
		// path satisfy NOT NULL.
		putValues(cv, col_open_id, info.open_id);

		// Empty pf and pf_key are left out rather than written as empty. An update therefore keeps
		// the stored values, and an insert leaves those columns NULL.
		if(!YSDKTextUtils.ckIsEmpty(info.pf)){
			putEnValues(cv, col_pf, info.pf);
		}

		if(!YSDKTextUtils.ckIsEmpty(info.pf_key)) {
			putEnValues(cv, col_pf_key, info.pf_key);
		}

		// A default channel is not stored; on read, an empty regc is turned back into 00000000.
		if(!YSDKSystem.getInstance().isDefauleChannel(info.getRegChannel())) {
			putEnValues(cv, col_regChannel, info.getRegChannel());
		}

		// 未设置创建时间时使用当前时间
		long createTime = info.create_timestamp;
		// Because this map is also used for updates, an info with create_timestamp 0 overwrites
		// the stored create_at with the current time.
		if (createTime == 0) {
			createTime = System.currentTimeMillis();
		}
		putValues(cv, col_create_at, createTime);
		putValues(cv, col_update_at, System.currentTimeMillis());
		// Every save marks the row active again, undoing the 0 written by clearUserLoginRet.
		putValues(cv, col_is_active, 1);

		return cv;
	}

	/**
	 * cursor 转换为GuestUserLoginRet对象</br>
	 *
	 * @param cursor
	 * @return 有效登录信息，无记录时为空的登录信息对象
	 */
	private static GuestUserLoginRet getColumnData(Cursor cursor) {
		GuestUserLoginRet loginRet = new GuestUserLoginRet();

		try {
			// Only the first row is mapped. With a null or empty cursor the method falls through
			// and returns the empty object.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				// 渠道
				String regChanel = getDesStringByName(cursor, col_regChannel);
				if (YSDKTextUtils.ckIsEmpty(regChanel)) {// 值为空的情况下,设置为“00000000”
					regChanel = "00000000";
				}
				loginRet.setRegChannel(regChanel);

				// open_id
				String openId = getStringByName(cursor, col_open_id);
				// Null column values become empty strings, so open_id, pf and pf_key are non-null
				// whenever a row was found.
				if (openId == null) {
					openId = "";
				}
				loginRet.open_id = openId;

				// pf
				String pf = getDesStringByName(cursor, col_pf);
				if (pf == null) {
					pf = "";
				}
				loginRet.pf = pf;

				// pf_key
				String pf_key = getDesStringByName(cursor, col_pf_key);
				if (pf_key == null) {
					pf_key = "";
				}
				loginRet.pf_key = pf_key;


				// create_timestamp
				loginRet.create_timestamp = getLongByName(cursor, col_create_at);
			}
		} catch (Exception ex) {
			// An exception partway through mapping keeps the fields already set and returns the
			// partly filled object instead of failing.
			ex.printStackTrace();
		}

		return loginRet;
	}

}
