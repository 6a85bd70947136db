/*
 * Creates every schema table when a new database is opened, passing DaoMaster.SCHEMA_VERSION as
 * the database version.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.BaseSQLiteDbHelper;

/** 创建数据库表格 */
public abstract class OpenHelper extends BaseSQLiteDbHelper {

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version " + DaoMaster.SCHEMA_VERSION);
        // With ifNotExists false, any table already present makes creation throw rather than being
        // skipped.
        DaoMaster.createAllTables(db, false);
    }

}
