/*
 * Holds one shared SQLite helper for the album classification rules and seeds the database when
 * its file is first created. onCreate builds the server-rule, album-rule and scan-directory
 * tables, then lets AlbumClassifyInitHandler fill them on the same database. The synchronized
 * query, insert and update wrappers catch exceptions and report them as a null cursor or -1.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
* 相册分类数据库相关管理
* */
public class AlbumClassifyDbHelper extends BaseSQLiteDbHelper {

    // Not album_classify.db: the send-to-PC screens keep their own rules, in another schema and
    // version, under that name in the same app.
    private static final String DB_NAME = "transfer_album_classify.db";
    private static final int DB_VERSION = 10;

    private Context mContext;

    /* 单实例 */
    private static AlbumClassifyDbHelper mInstance;

    /**
     * The first caller's context is kept for the life of the process; the argument of any later
     * call is ignored.
     */
    public synchronized static AlbumClassifyDbHelper getInstance(Context context){
        if(mInstance == null){
            synchronized (AlbumClassifyDbHelper.class){
                if(mInstance == null){
                    mInstance = new AlbumClassifyDbHelper(context);
                }
            }
        }

        return mInstance;
    }

    private AlbumClassifyDbHelper(Context context){
        super(context,DB_NAME, null, DB_VERSION);

        mContext = context;


        try {
            // Opening here runs onCreate while the instance is built, so seed data exists before
            // the first query.
            this.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables come first because the handler below inserts into them and reads the server table
        // back within this same call.
        db.execSQL(TableAlbumClassifyServerRule.buildCreateStmt());
        db.execSQL(TableAlbumClassifyRule.buildCreateStmt());
        db.execSQL(TableScanDirectoryRule.buildCreateStmt());

        //初始化数据
        AlbumClassifyInitHandler handler = new AlbumClassifyInitHandler(mContext, db);
        handler.initAlbumClassifyServerDbData();
        handler.updateCache();
    }

    /**
     * Returns null on failure; otherwise the caller owns the cursor and must close it.
     */
    public synchronized Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.query(tableName, projection, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }


    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public synchronized long insert(String table, ContentValues values) {
        long result = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns -1 for a caught exception, while 0 means no row matched the where clause.
     */
    public synchronized long update(String table, ContentValues values, String whereClause, String[] whereArgs) {

        long result = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
