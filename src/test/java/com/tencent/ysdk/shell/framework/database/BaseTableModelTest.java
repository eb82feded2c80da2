/*
 * Writes one row into a throwaway SQLite table through BaseTableModel's plain and encrypting put
 * helpers. It then reads the row back with the same open_id. The check is that the token column
 * holds no plain text yet decrypts to the original value.
 */
package com.tencent.ysdk.shell.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTableModelTest {

    /**
     * A minimal helper at version 1 that creates only the tokens table; onUpgrade does nothing
     * because the version never changes.
     */
    private static class TokenDBHelper extends BaseDBHelper {
        TokenDBHelper(Context context) {
            super(context, "token_test.db", 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tokens (open_id TEXT, token TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Test
    public void encryptedColumnIsNotPlainTextAndReadsBack() {
        // The context is set on YSDKSystem before the encrypting put below runs.
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        TokenDBHelper helper = new TokenDBHelper(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        BaseTableModel.putValues(values, "open_id", "openid-1");
        // Only the token goes through putEnValues; open_id stays plain, so the selection below can
        // match it.
        BaseTableModel.putEnValues(values, "token", "access-token-1");
        assertTrue(helper.insert("tokens", null, values) > 0);

        // Selects by open_id with a bound argument rather than text pasted into the SQL.
        DBQueryParams params = new DBQueryParams();
        params.setTable("tokens");
        params.setSelection("open_id = ?");
        params.setSelectionArgs(new String[] {"openid-1"});
        Cursor cursor = helper.queryInfo(params);
        try {
            assertTrue(cursor.moveToFirst());
            String stored = BaseTableModel.getStringByName(cursor, "token");
            assertFalse(stored.isEmpty());
            // The raw column must not contain the plain token, while getDesStringByName turns it
            // back into the original.
            assertFalse(stored.contains("access-token-1"));
            assertEquals("access-token-1", BaseTableModel.getDesStringByName(cursor, "token"));
        } finally {
            cursor.close();
            helper.close();
        }
    }
}
