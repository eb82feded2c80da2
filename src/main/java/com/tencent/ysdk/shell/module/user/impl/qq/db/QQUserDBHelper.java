/*
 * Opens the SQLite database ysdk_qq_user.db through one shared helper. The qq_user_info table is
 * created from QQUserTableModel's SQL on first open. It is dropped and recreated whenever
 * DB_VERSION rises, so a version bump discards every stored QQ record.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

/**
 * The database that holds the qq_user_info table.
 */
public class QQUserDBHelper extends BaseDBHelper {
    private static final String DB_NAME = "ysdk_qq_user.db";
    private static final int DB_VERSION = 1;

    private static volatile QQUserDBHelper instance;

    private final Context mContext;

    private QQUserDBHelper(Context context) {
        super(context, DB_NAME, DB_VERSION);
        mContext = context;
    }

    /**
     * Bound to the current application context; a new context (a new process start) gets a new
     * helper.
     */
    public static QQUserDBHelper getInstance() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        // Contexts are compared by reference. The unlocked check skips the lock on the usual path.
        // The second check inside the lock stops two threads that both saw a stale helper from
        // each building one.
        if (instance == null || instance.mContext != context) {
            synchronized (QQUserDBHelper.class) {
                if (instance == null || instance.mContext != context) {
                    instance = new QQUserDBHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QQUserTableModel.TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(QQUserTableModel.TABLE_DROP_SQL);
        onCreate(db);
    }
}
