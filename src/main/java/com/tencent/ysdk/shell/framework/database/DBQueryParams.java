/*
 * Bundles the eight arguments of an SQLite query into one mutable object; each getter returns
 * exactly what its setter stored, arrays included, with null for anything never set.
 */
package com.tencent.ysdk.shell.framework.database;

/**
 * The arguments of one SQLiteDatabase.query call, for BaseDBHelper.queryInfo. Unset parts are
 * null.
 */
public class DBQueryParams {
    private String mTable;
    /**
     * A null column list makes SQLiteDatabase.query return all columns.
     */
    private String[] mColumns;
    private String mSelection;
    /**
     * Fills the ? placeholders in the selection in order, e.g. selection "id=?" with args {"7"}.
     */
    private String[] mSelectionArgs;
    private String mGroupBy;
    private String mHaving;
    private String mOrderBy;
    /**
     * Passed as the text of the LIMIT clause, e.g. "20", or "10,20" for 20 rows after skipping 10.
     */
    private String mLimit;

    public String getTable() {
        return mTable;
    }

    public void setTable(String table) {
        mTable = table;
    }

    public String[] getColumns() {
        return mColumns;
    }

    public void setColumns(String[] columns) {
        mColumns = columns;
    }

    public String getSelection() {
        return mSelection;
    }

    public void setSelection(String selection) {
        mSelection = selection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        mSelectionArgs = selectionArgs;
    }

    public String getGroupBy() {
        return mGroupBy;
    }

    public String getHaving() {
        return mHaving;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(String orderBy) {
        mOrderBy = orderBy;
    }

    public String getLimit() {
        return mLimit;
    }

    public void setLimit(String limit) {
        mLimit = limit;
    }
}
