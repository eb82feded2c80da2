/*
 * Wraps SQLiteOpenHelper's delete, insert, query and update in synchronized methods, so calls on
 * one helper instance run one at a time. Each call opens the database itself, prints any exception
 * and returns a fallback value instead of throwing.
 */
package com.tencent.ysdk.shell.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 功能描述: 数据库的操作基类
 */
public abstract class BaseDBHelper extends SQLiteOpenHelper {

	/**
	 * Passes a null cursor factory, so the platform's default cursors are used.
	 */
	public BaseDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Returns the number of rows deleted, or 0 when opening or deleting fails.
	 */
	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			count = db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns the new row id, or -1 when opening the database throws or SQLite reports a failed
	 * insert.
	 */
	public synchronized long insert(String table, String nullColumnHack, ContentValues values) {

		long rowId = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			rowId = db.insert(table, nullColumnHack, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;

	}

	/**
	 * Returns an open cursor that the caller must close, or null when the query throws.
	 */
	public synchronized Cursor queryInfo(DBQueryParams queryParams) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(queryParams.getTable(), queryParams.getColumns(), queryParams.getSelection(), queryParams.getSelectionArgs(),
					queryParams.getGroupBy(), queryParams.getHaving(), queryParams.getOrderBy(), queryParams.getLimit());
		} catch (Exception e) {
			e.printStackTrace();
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}

		return cursor;

	}

	/**
	 * Returns the number of rows changed, or 0 on failure.
	 */
	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			count = db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

}
