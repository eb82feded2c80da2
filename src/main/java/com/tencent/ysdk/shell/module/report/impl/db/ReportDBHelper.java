/*
 * Opens the SQLite database ysdk_report.db through BaseDBHelper and creates its table from
 * ReportTableModel's SQL. getInstance shares one helper, and builds a new one when YSDKSystem's
 * application context is no longer the one the current helper holds.
 */
package com.tencent.ysdk.shell.module.report.impl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

/**
 * The database that holds the report_cgi table.
 */
public class ReportDBHelper extends BaseDBHelper {
    private static final String DB_NAME = "ysdk_report.db";
    private static final int DB_VERSION = 1;

    private static volatile ReportDBHelper instance;

    private final Context mContext;

    private ReportDBHelper(Context context) {
        super(context, DB_NAME, DB_VERSION);
        mContext = context;
    }

    /**
     * Bound to the current application context; a new context gets a new helper.
     */
    public static ReportDBHelper getInstance() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        // Double-checked locking: the first test skips the lock on the common path, volatile makes
        // a fully built helper visible to other threads, and the repeated test under the lock
        // keeps two racing threads from both building one.
        if (instance == null || instance.mContext != context) {
            synchronized (ReportDBHelper.class) {
                if (instance == null || instance.mContext != context) {
                    instance = new ReportDBHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ReportTableModel.TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so rows still queued are lost
        // when DB_VERSION is raised.
        db.execSQL(ReportTableModel.TABLE_DROP_SQL);
        onCreate(db);
    }
}
