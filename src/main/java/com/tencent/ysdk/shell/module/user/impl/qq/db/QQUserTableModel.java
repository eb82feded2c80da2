/*
 * Stores and reads back QQ login credentials and profile data in one SQLite table keyed by
 * open_id, so each QQ account has at most one row. The login result and the profile info are
 * upserted separately into that same row: each save first checks whether the open_id exists, then
 * updates or inserts. Writes go through putValues/putEnValues and reads through
 * getStringByName/getDesStringByName/getLongByName from BaseTableModel, always via the
 * QQUserDBHelper singleton. readLastUserLoginRet picks the row with the newest update_at.
 * clearUserLoginRet blanks credentials on every row but keeps the rows and their profile columns.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

public class QQUserTableModel extends BaseTableModel {
    public static final String TAG = "QQUserTableModel";
    public static final String TABLE_NAME = "qq_user_info";

    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * open_id is UNIQUE NOT NULL, so a second insert for the same open_id fails; callers must go
     * through the save methods, which update instead. The timestamp columns receive epoch
     * milliseconds as longs, not SQL date strings.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
            "[open_id] NVARCHAR(128)  UNIQUE NOT NULL," +
            "[user_id] NVARCHAR(128)  NULL," +
            "[access_token_expire] REAL  NULL," +
            "[access_token] VARCHAR(256)  NULL," +
            "[pay_token] VARCHAR(256)  NULL," +
            "[pay_token_expire] REAL  NULL," +
            "[pf] NVARCHAR(64)  NULL," +
            "[pf_key] NVARCHAR(128)  NULL," +
            "[regc] NVARCHAR(64)  NULL,"+
            "[qq] REAL  NULL," +
            "[nickname] NVARCHAR(64)  NULL," +
            "[age] INTEGER  NULL," +
            "[pictureUrl] VARCHAR(256)  NULL," +
            "[gender] NVARCHAR(16)  NULL," +
            "[country] NVARCHAR(64)  NULL," +
            "[province] NVARCHAR(64)  NULL," +
            "[city] NVARCHAR(64)  NULL," +
            "[is_active] BOOLEAN  NULL," +
            "[create_at] TIMESTAMP  NULL," +
            "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL" +
            ")";


    private static final String col_open_id = "open_id";
    private static final String col_user_id = "user_id";
    private static final String col_access_token_expire = "access_token_expire";
    private static final String col_access_token = "access_token";
    private static final String col_pay_token = "pay_token";
    private static final String col_pay_token_expire = "pay_token_expire";
    private static final String col_pf = "pf";
    private static final String col_pf_key = "pf_key";
    private static final String col_regChannel = "regc";
    private static final String col_qq = "qq";
    private static final String col_nickname = "nickname";
    private static final String col_age = "age";
    private static final String col_pic = "pictureUrl";
    private static final String col_gender = "gender";
    private static final String col_country = "country";
    private static final String col_province = "province";
    private static final String col_city = "city";
    private static final String col_is_active = "is_active";
    private static final String col_create_at = "create_at";
    private static final String col_update_at = "update_at";




    /**
     * Returns the row most recently touched by any save or clear, because every write path stamps
     * update_at with the current time. With an empty table it still returns a new QQUserLoginRet
     * with unset fields rather than null.
     */
    public static QQUserLoginRet readLastUserLoginRet() {
        DBQueryParams params = new DBQueryParams();
        params.setTable(TABLE_NAME);
        params.setOrderBy(" `update_at` DESC ");
        params.setLimit("1");
        Cursor ret = QQUserDBHelper.getInstance().queryInfo(params);
        // The cursor is read before closing; getColumnData does not close it, so closing here is
        // what releases it.
        QQUserLoginRet info = getColumnData(ret);
        if (ret != null) {
            ret.close();
        }
        return info;
    }

    /**
     * Fills a fresh QQUserLoginRet from the first cursor row; a null or empty cursor, or any read
     * exception, returns the object as filled so far instead of failing.
     */
    private static QQUserLoginRet getColumnData(Cursor ret) {
        QQUserLoginRet info = new QQUserLoginRet();
        try {
            if (ret != null && ret.getCount() > 0) {
                ret.moveToFirst();
                String open_id=getStringByName(ret,col_open_id);
                // Null column values become empty strings so callers can use the text fields
                // without null checks.
                info.open_id=open_id==null ? "":open_id;
                String access_token=getDesStringByName(ret,col_access_token);
                info.access_token=access_token==null?"":access_token;
                info.access_token_expire=getLongByName(ret,col_access_token_expire);
                String pay_token=getDesStringByName(ret,col_pay_token);
                info.pay_token=pay_token==null?"":pay_token;
                info.pay_token_expire=getLongByName(ret,col_pay_token_expire);
                String pf=getDesStringByName(ret,col_pf);
                info.pf=pf==null?"":pf;
                String pf_key=getDesStringByName(ret,col_pf_key);
                info.pf_key=pf_key==null?"":pf_key;
                String channel=getDesStringByName(ret,col_regChannel);
                // A NULL or empty stored channel, including the empty string written by
                // clearUserLoginRet, is replaced by "00000000" before being set on the result.
                if (TextUtils.isEmpty(channel)) {
                    channel = "00000000";
                }
                info.setRegChannel(channel);

                info.create_timestamp=getLongByName(ret,col_create_at);
                info.update_timestamp=getLongByName(ret,col_update_at);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Requires a non-null open_id; otherwise nothing is written and false is returned. The
     * existence check and the write are two separate database calls.
     */
    public static boolean saveUserLoginRet(QQUserLoginRet ret) {
        if (ret != null && ret.open_id != null) {
            if (hasUserLoginRet(ret.open_id)) {
                return updateUserLoginRet(ret);
            } else {
                return insertUserLoginRet(ret);
            }
        } else {
            return false;
        }
    }

    /**
     * Writes into the same row as saveUserLoginRet when the open_id already exists, so profile and
     * login data end up merged on one row.
     */
    public static boolean savePersonInfo(UserInnerPersonInfo in) {
        Logger.d(TAG, "savePersonInfo:");
        if (in == null || in.openId == null) {
            return false;
        } else {
            if (hasUserLoginRet(in.openId)) {
                return updateUserPersonInfo(in);
            } else {
                return insertUserPersonInfo(in);
            }
        }
    }

    private static boolean insertUserLoginRet(QQUserLoginRet ret) {
        ContentValues cv = userLoginRet2CV(ret);
        long ret1 = QQUserDBHelper.getInstance().insert(TABLE_NAME, null, cv);
        // A return of -1 from insert is treated as failure, for example a duplicate open_id.
        return !(ret1 == -1);
    }

    private static boolean insertUserPersonInfo(UserInnerPersonInfo ret) {
        Logger.d(TAG, "insertUserPersonInfo:");
        ContentValues cv = personInfo2CV(ret);
        long ret1 = QQUserDBHelper.getInstance().insert(TABLE_NAME, null, cv);
        return !(ret1 == -1);
    }

    /**
     * True when at least one row matches openId; a query exception is printed and leaves the
     * result false.
     */
    private static boolean hasUserLoginRet(String openId) {
        boolean ret = false;
        DBQueryParams params = new DBQueryParams();
        params.setTable(TABLE_NAME);
        params.setSelection(" open_id = ? ");
        params.setSelectionArgs(new String[]{openId});
        Cursor cursor = QQUserDBHelper.getInstance().queryInfo(params);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }

    private static boolean updateUserLoginRet(QQUserLoginRet ret) {
        ContentValues cv = userLoginRet2CV(ret);
        String whereClause = " `open_id` = ? ";
        String[] whereArgs = new String[]{ret.open_id};
        int count = QQUserDBHelper.getInstance().update(TABLE_NAME, cv, whereClause, whereArgs);
        // Zero affected rows counts as failure, e.g. when the row was removed between the
        // existence check and this update.
        return !(count == 0);
    }

    private static boolean updateUserPersonInfo(UserInnerPersonInfo in) {
        Logger.d(TAG, "updateUserPersonInfo:");
        ContentValues cv = personInfo2CV(in);

        String whereClause = " `open_id` = ? ";
        String[] whereArgs = new String[]{in.openId};
        int count = QQUserDBHelper.getInstance().update(TABLE_NAME, cv, whereClause, whereArgs);
        return !(count == 0);
    }

    /**
     * Empty credential fields are left out of the values, so an update keeps whatever is stored in
     * those columns while an insert leaves them NULL.
     */
    private static ContentValues userLoginRet2CV(QQUserLoginRet ret) {
        ContentValues cv = new ContentValues();
        putValues(cv, col_open_id, ret.open_id);
        if (!YSDKTextUtils.ckIsEmpty(ret.access_token)) {
            putEnValues(cv,col_access_token,ret.access_token);
            // The expiry is written only together with its token, so a stored token and its expiry
            // always change as a pair.
            putValues(cv, col_access_token_expire, ret.access_token_expire);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.pay_token)) {
            putEnValues(cv,col_pay_token,ret.pay_token);
            putValues(cv, col_pay_token_expire, ret.pay_token_expire);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.pf)) {
            putEnValues(cv,col_pf,ret.pf);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.pf_key)) {
            putEnValues(cv,col_pf_key,ret.pf_key);
        }
        // A default channel, as judged by YSDKSystem, is not stored, so an update keeps any
        // earlier non-default channel.
        if (!YSDKSystem.getInstance().isDefauleChannel(ret.getRegChannel())) {
            putEnValues(cv, col_regChannel, ret.getRegChannel());
        }

        long createTimestamp = ret.create_timestamp;
        // A zero create_timestamp means the object was never read from the table; the current time
        // is used. For a login result previously loaded by readLastUserLoginRet, its stored
        // create_at is written back unchanged.
        if (createTimestamp == 0) {
            createTimestamp = System.currentTimeMillis();
        }
        putValues(cv, col_create_at, createTimestamp);
        putValues(cv, col_update_at, System.currentTimeMillis());
        // Marks the row active again; clearUserLoginRet is what sets it to 0.
        putValues(cv, col_is_active, 1);
        return cv;
    }

    /**
     * Only non-empty profile fields are included, so updates never blank existing profile columns.
     * is_active is not set here, so a row first created by this method has NULL is_active.
     */
    private static ContentValues personInfo2CV(UserInnerPersonInfo ret) {
        ContentValues cv = new ContentValues();
        putValues(cv, col_open_id, ret.openId);
        if (!YSDKTextUtils.ckIsEmpty(ret.userId)) {
            putEnValues(cv, col_user_id, ret.userId);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.gender)) {
            putEnValues(cv, col_gender, ret.gender);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.nickName)) {
            putEnValues(cv, col_nickname, ret.nickName);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.pictureURL)) {
            putEnValues(cv, col_pic, ret.pictureURL);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.country)) {
            putEnValues(cv, col_country, ret.country);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.province)) {
            putEnValues(cv, col_province, ret.province);
        }
        if (!YSDKTextUtils.ckIsEmpty(ret.city)) {
            putEnValues(cv, col_city, ret.city);
        }

        // Unlike userLoginRet2CV, create_at is always the current time, so each profile save also
        // resets the row's creation time.
        long createTimestamp = System.currentTimeMillis();
        putValues(cv, col_create_at, createTimestamp);
        putValues(cv, col_update_at, System.currentTimeMillis());
        return cv;
    }


    /**
     * The limit of one matches the UNIQUE open_id. A missing row still yields a non-null, empty
     * UserInnerPersonInfo.
     */
    public static UserInnerPersonInfo readPersonInfoByOpenId(String openId) {
        DBQueryParams params = new DBQueryParams();
        params.setTable(TABLE_NAME);

        params.setSelection(" `" + col_open_id + "` = ? ");
        params.setSelectionArgs(new String[]{openId});
        params.setLimit("1");

        Cursor ret = QQUserDBHelper.getInstance().queryInfo(params);
        UserInnerPersonInfo info = getUserInfoFromColumnData(ret);

        if (ret != null) {
            ret.close();
        }
        return info;
    }

    /**
     * Both branches return a new object; the split only decides whether the cursor is read. A
     * failed read is logged and the partly filled object is returned.
     */
    private static UserInnerPersonInfo getUserInfoFromColumnData(Cursor ret) {
        UserInnerPersonInfo info;
        if (ret != null && ret.getCount() != 0) {
            info = new UserInnerPersonInfo();
            try {
                getUserInfoFromColumnDataInner(ret, info);
            } catch (Exception e) {
                Logger.e(TAG,e);
            }
        } else {
            info = new UserInnerPersonInfo();
        }
        return info;
    }

    /**
     * Caller must ensure the cursor has at least one row, since only the first row is read.
     */
    private static void getUserInfoFromColumnDataInner(Cursor ret, UserInnerPersonInfo info) {
        ret.moveToFirst();
        String openId = getStringByName(ret, col_open_id);
        info.openId = openId == null ? "" : openId;
        String userId = getDesStringByName(ret, col_user_id);
        info.userId = userId == null ? "" : userId;
        String nickname = getDesStringByName(ret, col_nickname);
        info.nickName = nickname == null ? "" : nickname;
        String gender = getDesStringByName(ret, col_gender);
        info.gender = gender == null ? "" : gender;
        String pictureUrl = getDesStringByName(ret, col_pic);
        // The picture URL is stored through setPicURLs tagged with the QQ platform rather than
        // assigned to a field.
        info.setPicURLs(ePlatform.QQ, pictureUrl == null ? "" : pictureUrl);
        String country = getDesStringByName(ret, col_country);
        info.country = country == null ? "" : country;
        String province = getDesStringByName(ret, col_province);
        info.province = province == null ? "" : province;
        String city = getDesStringByName(ret, col_city);
        info.city = city == null ? "" : city;
    }


    /**
     * The null where clause makes this apply to every row, not just the current account. open_id,
     * profile columns and create_at are kept; the return value is the number of rows changed.
     */
    public static int clearUserLoginRet() {
        ContentValues cv=new ContentValues();
        cv.put(col_access_token,"");
        cv.put(col_access_token_expire,0);
        cv.put(col_pay_token,"");
        cv.put(col_pay_token_expire,0);
        cv.put(col_pf,"");
        cv.put(col_pf_key,"");
        cv.put(col_is_active, 0);
        // An empty channel here reads back as "00000000" through getColumnData.
        cv.put(col_regChannel, "");

        // Bumps update_at, so a cleared row can still be the one readLastUserLoginRet returns.
        cv.put(col_update_at, System.currentTimeMillis());

        int del= QQUserDBHelper.getInstance().update(TABLE_NAME,cv,null,null);
        Logger.d(TAG,"clearUserLoginRet rows:"+del);
        return del;
    }


    /**
     * Removes all rows, including profile data, through the base class helper; returns whatever
     * count that helper reports.
     */
    public static int deleteAll() {
        return deleteAll(QQUserDBHelper.getInstance(), TABLE_NAME);
    }
}
