/*
 * Gives table-model subclasses static helpers to read Cursor columns by name, fill ContentValues,
 * encrypt strings on write and decrypt them on read, and empty a table. The cipher is built lazily
 * from a key derived from the device's Android ID and kept in one static field shared by every
 * subclass. putEnValues and getDesString both use that cipher, so a column written with one is
 * read back with the other. Crypto failures fall back to the plain string rather than throwing.
 */
package com.tencent.ysdk.shell.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.ysdk.crypto.DesCipher;
import com.tencent.ysdk.crypto.KeyUtils;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

/**
 * 功能描述: 数据库表 实体基类
 */
public abstract class BaseTableModel {

	/**
	 * Stays null until getDesCipher first succeeds, and stays null after a failed construction.
	 */
	protected static DesCipher desCipher;

	/**
	 * A null where clause deletes every row; returns 0 if the delete throws.
	 */
	protected static int deleteAll(BaseDBHelper baseDBHelper, String tableName) {
		int deleteCount = 0;
		try {
			SQLiteDatabase db = baseDBHelper.getWritableDatabase();
			deleteCount = db.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deleteCount;
	}

	/**
	 * If construction throws, this returns null and the next call tries again. A caller then fails
	 * with a NullPointerException, which both string helpers catch.
	 */
	protected static DesCipher getDesCipher() {
		try {
			if (null == desCipher) {
				desCipher = new DesCipher(getDeviceKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return desCipher;
	}

	/**
	 * Returns the input unchanged when it is empty, when decrypt throws, or when decrypt returns
	 * null. A stored value that cannot be decrypted therefore reads back as stored.
	 */
	protected static String getDesString(String str) {
		if (!TextUtils.isEmpty(str)) {

			try {
				byte[] bytes = getDesCipher().decrypt(str);
				if (bytes != null) {
					return new String(bytes);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return str;
	}

	protected static String getDesStringByName(Cursor cursor, String name) {
		String value = getStringByName(cursor, name);
		return getDesString(value);
	}

	/**
	 * getColumnIndex returns -1 for an unknown column name, so the name must match a column in the
	 * query's projection.
	 */
	protected static int getIntByName(Cursor cursor, String name) {
		return cursor.getInt(cursor.getColumnIndex(name));
	}

	protected static long getLongByName(Cursor cursor, String name) {
		return cursor.getLong(cursor.getColumnIndex(name));
	}

	protected static String getStringByName(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	/**
	 * Each step keeps its fallback value when it throws, so a failed Android ID lookup still goes
	 * on to key derivation.
	 */
	protected static byte[] getDeviceKey() {
		String key = "";
		try {
			key = DeviceUtils.getAndroidId(YSDKSystem.getInstance().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] bkey = new byte[0];
		try {
			bkey = KeyUtils.getKeyBytes(key);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bkey;
	}

	/**
	 * Null or empty input is stored as "". Otherwise the ciphertext is stored, or the plaintext
	 * when encryption throws or returns an empty string.
	 */
	protected static void putEnValues(ContentValues values, String key, String value) {
		if (!TextUtils.isEmpty(value)) {

			String enString = value;
			try {
				enString = getDesCipher().encrypt(value.getBytes());
				if (!TextUtils.isEmpty(enString)) {
					values.put(key, enString);
				} else {
					values.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				values.put(key, value);
			}

		} else {
			values.put(key, "");
		}
	}

	protected static void putValues(ContentValues values, String key, int value) {
		values.put(key, value);
	}

	protected static void putValues(ContentValues values, String key, long value) {
		values.put(key, value);
	}

	/**
	 * Null or empty input becomes "", so this helper never writes a SQL NULL.
	 */
	protected static void putValues(ContentValues values, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			values.put(key, value);
		} else {
			values.put(key, "");
		}
	}
}
