/*
 * Stores report payloads in the report_cgi SQLite table as Java-serialized blobs grouped by a type
 * string, which is written to and matched against the type column. saveReportItemToDB replaces a
 * type's rows inside one transaction, getReportItemFromDB deserializes them back, getReportSize
 * counts them and clearReportItem deletes them. All four public methods are static synchronized,
 * so they share the class lock, and the nested clearReportItem call inside a save re-enters that
 * lock without blocking. Each one does nothing, or returns an empty or zero result, when the type
 * string is empty, and most database errors are logged rather than thrown.
 */
package com.tencent.ysdk.shell.module.report.impl.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableModel extends BaseTableModel {

    private static final String COL_BLOB = "blob";
    private static final String COL_KEY = "key";
    private static final String COL_TYPE = "type";
    /**
     * Projection for getReportSize: only the number of matching rows matters, so one column is
     * enough.
     */
    protected static final String[] COLS_SIZE = { COL_KEY };
    /**
     * Upper bound on items written per save; list entries past this index are dropped, not stored.
     */
    protected static final int REPORT_MAX_DB_SIZE = 20;
    public static final String TAG = "YSDK_ReportTableModel";

    /**
     * The schema has no unique constraint on type, so one set of rows per type comes only from
     * saveReportItemToDB deleting before it inserts.
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS [report_cgi] ([ _id ] INTEGER PRIMARY KEY,"
                    + "key TEXT," + "type TEXT," + "blob BLOB" + ");";
    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS report_cgi";
    public static final String TABLE_NAME = "report_cgi";

    /**
     * Deletes every row whose type column equals the argument; the parameter is named key but is
     * matched against type. Failures are logged and swallowed, so callers cannot tell whether rows
     * were removed.
     */
    public static synchronized void clearReportItem(String key) {
        if (YSDKTextUtils.ckIsEmpty(key)) {
            return;
        }

        try {
            ReportDBHelper.getInstance().delete(TABLE_NAME, COL_TYPE + " = ?", new String[]{ key });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public static synchronized List<Serializable> getReportItemFromDB(String key) {
        Cursor cursor = null;
        // This list is returned even after a failure, holding whatever was read before the error.
        List<Serializable> result = Collections.synchronizedList(new ArrayList <>());
        if (YSDKTextUtils.ckIsEmpty(key)) {
            return result;
        }
        try {
            DBQueryParams param = new DBQueryParams();
            param.setTable(TABLE_NAME);
            param.setSelection(COL_TYPE + " = ?");
            param.setSelectionArgs(new String[]{ key });
            cursor = ReportDBHelper.getInstance().queryInfo(param);
            // The count check guarantees moveToFirst lands on a row, so the do-while body can read
            // before it advances.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    byte[] data = cursor.getBlob(cursor.getColumnIndex(COL_BLOB));
                    Serializable item;
                    ObjectInputStream objectInputStream = null;
                    // A null blob makes this constructor throw outside the inner try, which ends
                    // the loop through the outer catch and returns the items read so far.
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                    try {
                        objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        item = (Serializable) objectInputStream.readObject();
                    } catch (Exception e) {
                        // A row that fails to deserialize is skipped rather than aborting the
                        // whole read.
                        item = null;
                    } finally {
                        Closer.closeStream(objectInputStream);
                        Closer.closeStream(byteArrayInputStream);
                    }
                    if (item != null) {
                        result.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static synchronized int getReportSize(String key) {
        int ret = 0;
        if (YSDKTextUtils.ckIsEmpty(key)) {
            return ret;
        }
        Cursor cursor = null;
        try {
            DBQueryParams param = new DBQueryParams();
            param.setTable(TABLE_NAME);
            param.setColumns(COLS_SIZE);
            param.setSelection(COL_TYPE + " = ?");
            param.setSelectionArgs(new String[]{ key });
            cursor = ReportDBHelper.getInstance().queryInfo(param);
            if (cursor != null) {
                // Stays zero when the query returns no cursor or the lookup throws.
                ret = cursor.getCount();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 保存上报数据到DB
     *
     * @param type         上报数据类型
     * @param reportDataes 对应数据列表
     */
    public static synchronized void saveReportItemToDB(String type, List<Serializable> reportDataes) {
        // reportDataes must not be null because its size is read before any other check; an empty
        // list returns before the type is validated.
        int len = reportDataes.size();
        if (len == 0) {
            return;
        }

        // For example, 35 items with the limit of 20 write at most indices 0 to 19; null or
        // unserializable entries among those are skipped, so fewer rows can result.
        int reportDataSize = len <= REPORT_MAX_DB_SIZE ? len : REPORT_MAX_DB_SIZE;
        if (YSDKTextUtils.ckIsEmpty(type)) {
            return;
        }
        SQLiteDatabase db = ReportDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // Saving replaces what was there rather than appending. The delete is rolled back with
            // the inserts if they fail.
            clearReportItem(type);
            // One ContentValues is reused for every row and cleared after each insert, so no
            // column value carries over to the next row.
            ContentValues value = new ContentValues();
            for (int i = 0; i < reportDataSize; i++) {
                Serializable item = reportDataes.get(i);
                if (item == null) {
                    continue;
                }
                value.put(COL_TYPE, type);
                ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
                ObjectOutputStream objectOutputStream = null;
                try {
                    objectOutputStream = new ObjectOutputStream(bout);
                    objectOutputStream.writeObject(item);
                } catch (IOException e) {
                    Logger.e(TAG, e);
                    // An item that fails to serialize is logged and left out; the rest of the
                    // batch is still committed.
                    continue;
                } finally {
                    Closer.closeStream(objectOutputStream);
                    Closer.closeStream(bout);
                }

                // Read after the finally has closed the streams; ObjectOutputStream.close flushes
                // its buffer first, so the array holds the complete serialized object.
                value.put(COL_BLOB, bout.toByteArray());
                db.insert(TABLE_NAME, null, value);
                value.clear();
            }
            // Reached only if no exception escaped the loop; otherwise endTransaction rolls the
            // transaction back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            db.endTransaction();
        }
    }
}
