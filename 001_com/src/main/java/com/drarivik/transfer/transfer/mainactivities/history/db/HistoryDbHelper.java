/*
 * Owns the single helper for history.db and creates its eight tables from the table classes'
 * create statements. Callers get the shared instance through getInstance. They then use the row
 * helpers to insert, delete, update or query by table name, optionally wrapped in a begin,
 * set-successful, end transaction sequence. onOpen reruns the create statements, so an existing
 * database at the same version still ends up with all eight tables. Every row and transaction
 * helper catches exceptions, prints them and returns a sentinel instead of throwing.
 */
package com.drarivik.transfer.transfer.mainactivities.history.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.BaseSQLiteDbHelper;

public class HistoryDbHelper extends BaseSQLiteDbHelper {
    /** 数据库文件名 */
    private static final String DB_NAME = "history.db";
    /** 数据库版本 */
    private static final int VER_01 = 5;

    /** 静态单例实例 */
    private static HistoryDbHelper sInstance;

    /** 获取实例 */
    public static synchronized HistoryDbHelper getInstance(Context con) {
        // The first caller's context is the one kept for the life of the process; later calls
        // ignore their argument and get the same helper.
        if (sInstance == null) {
            synchronized (HistoryDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new HistoryDbHelper(con);
                }
            }
        }
        return sInstance;
    }

    /** 构造函数 */
    private HistoryDbHelper(Context con) {
        super(con, DB_NAME, null, VER_01);

        try {
            // Opens the database, creating it on first run, right away so the tables exist before
            // the first query; a failure here is only printed and the instance is still
            // constructed.
            getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 创建表，在数据库创建的时候调用 */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HistoryTasksTable.getCreateSql());
        db.execSQL(HistoryFilesTable.getCreateSql());

        db.execSQL(TrustDeviceTable.getCreateSql());
        db.execSQL(SendHistoryListTable.getCreateSql());
        db.execSQL(SendHistoryFileTable.getCreateSql());
        db.execSQL(RecvHistoryListTable.getCreateSql());
        db.execSQL(RecvHistoryFileTable.getCreateSql());
        db.execSQL(UsbConnDeviceTable.getCreateSql());
    }


    /**
     * history.db is shared with the send-to-PC screens' helper, which may have made it at the same
     * version with only its own three tables; the missing ones are created here (IF NOT EXISTS).
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        onCreate(db);
    }

	/*----------------------以下封装SQLiteDatabase相关的常见操作函数------------------------*/

    public void beginTransaction2() {
        // The transaction wrappers must be used as begin, then set-successful, then end, on the
        // same thread; ending without set-successful rolls the work back. Errors are swallowed, so
        // a failed begin is not reported to the caller.
        try {
            getWritableDatabase().beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTransactionSuccessful2() {
        try {
            getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endTransaction2() {
        try {
            getWritableDatabase().endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails or throws; the synchronized row helpers
     * lock the shared instance, so they do not run at the same time as each other.
     */
    public synchronized long insertRow(String table, ContentValues values) {
        long rowID = -1;
        try {
            rowID = getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Returns the number of rows removed, or -1 only when an exception was caught, so 0 means
     * nothing matched.
     */
    public synchronized int deleteRows(String table,
                                       String whereClause, String[] whereArgs) {
        int nRows = -1;
        try {
            nRows = getWritableDatabase()
                    .delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRows;
    }

    /**
     * Plain query with no grouping, having or ordering; the cursor, or null, comes straight from
     * queryGrouped.
     */
    public Cursor query3(String table, String[] columns, String selection,
                         String[] selectionArgs) {
        return queryGrouped(table, columns, selection, selectionArgs,
                null, null, null);
    }

    public synchronized Cursor queryGrouped(String table, String[] columns,
                                            String selection, String[] selectionArgs, String groupBy,
                                            String having, String orderBy) {
        // Stays null if the query throws, so callers must check for null before reading or closing
        // the cursor.
        Cursor cur = null;
        try {
            cur = getReadableDatabase().query(table, columns, selection,
                    selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;// 最后需要手工调用cursor.close()释放掉
    }

    /**
     * Returns the count of changed rows, or -1 after a caught exception.
     */
    public synchronized int updateRows(String table, ContentValues values,
                                       String whereClause, String[] whereArgs) {
        int nRows = -1;
        try {
            nRows = getWritableDatabase().update(table, values, whereClause,
                    whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRows;
    }
}
