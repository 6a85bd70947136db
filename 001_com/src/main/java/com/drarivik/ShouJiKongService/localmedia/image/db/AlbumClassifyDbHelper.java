/*
 * Process-wide SQLite helper for the album classification database. The first getInstance call
 * builds the single helper, whose constructor opens the database so that onCreate or onUpgrade
 * runs at once. Creation deletes a legacy database file, creates the server-rule and rule tables,
 * fills the server table from bundled rules, then copies the rules for relevant installed packages
 * into the rule table through AlbumClassifyInitHandler. An upgrade empties both tables and repeats
 * that fill. The query, insert and update wrappers are synchronized on the helper and turn
 * exceptions into a null cursor or -1.
 */
package com.drarivik.ShouJiKongService.localmedia.image.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AlbumClassifyDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "AlbumFilterDbHelper";

    private static final String ABANDONED_DB = "album_filter.db";

    private static final String DB_NAME = "album_classify.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened.
     */
    private static final int DB_VERSION = 5;

    private static AlbumClassifyDbHelper mInstance = null;
    private Context mContext = null;

    private AlbumClassifyDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        // Opening here forces onCreate or onUpgrade to run during construction, so the tables are
        // already filled when getInstance returns.
        getReadableDatabase();
    }

    /**
     * The method is already synchronized on the class, so the inner block locks the same monitor
     * again; only the first caller's Context is kept.
     */
    public static synchronized AlbumClassifyDbHelper getInstance(Context c) {
        if (mInstance == null) {
            synchronized (AlbumClassifyDbHelper.class) {
                if (mInstance == null) {
                    mInstance = new AlbumClassifyDbHelper(c);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Removes the database file under its earlier name so its data does not linger beside the
        // new one.
        mContext.deleteDatabase(ABANDONED_DB);
        db.execSQL(TableAlbumClassifyServerRule.CREATE_TABLE);
        db.execSQL(TableAlbumClassifyRule.CREATE_TABLE);

        // The server table must be filled before updateCache, which selects from it; both steps
        // run inside the transaction that SQLiteOpenHelper holds around onCreate.
        AlbumClassifyInitHandler handler = new AlbumClassifyInitHandler(mContext, db);
        handler.initAlbumClassifyServerDbData();
        handler.updateCache();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only newVersion is checked; with DB_VERSION 5, any upgrade, whether from 1 to 5 or from
        // 4 to 5, lands on case 5 and resets all data.
        switch (newVersion) {
        case 2:
             resetData(db);
             break;
         case 3:
             resetData(db);
             break;
         case 4:
             resetData(db);
             break;
         case 5:
             resetData(db);
             break;
        }
    }
    
    /**
     * Rows are deleted but the tables are not dropped, so the existing schema stays and only the
     * content is rebuilt.
     */
    private void resetData(SQLiteDatabase db) {
     // 清空server表：delete from server表，重新 init 
        db.execSQL(TableAlbumClassifyServerRule.DELETE_FROM_TABLE);
        // 清空rule表：delete from rule表，重新 update 
        db.execSQL(TableAlbumClassifyRule.DELETE_FROM_TABLE);
        
        AlbumClassifyInitHandler handler = new AlbumClassifyInitHandler(mContext, db);
        handler.initAlbumClassifyServerDbData();
        handler.updateCache();
    }

    private void init() {
        // 是否已经拷贝了数据库
        SQLiteDatabase readDb = openReadDb(mContext, DB_NAME);
        if (null == readDb) {
            if (copyDbFromAssets()) {
                readDb = openReadDb(mContext, DB_NAME);
            }
        }
        if (null == readDb) {
            throw new RuntimeException(
                    "cannot generate album_classify.db");
        } else {
            readDb.close();
        }

    }

    /**
     * Returns null when opening or querying throws; otherwise the caller owns the cursor and must
     * close it.
     */
    public synchronized Cursor query(String table, String[] columns,
            String selection, String[] selectionArgs) {
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.query(table, columns, selection, selectionArgs, null, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public synchronized long insert(String table, ContentValues values) {
        long row = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            row = db.insert(table, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Returns the number of rows changed, or -1 when the update throws.
     */
    public synchronized long update(String table, ContentValues values,
            String where, String[] whereArgs) {
        long row = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            row = db.update(table, values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    private SQLiteDatabase openReadDb(Context context, String dbName) {
        if (null == context || null == dbName) {
            return null;
        }
        SQLiteDatabase readDb = null;
        try {
            String path = context.getDatabasePath(dbName).getAbsolutePath();
            readDb = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return readDb;
    }

    private boolean copyDbFromAssets() {
        // 打开android布置在assets目录下的数据库文件
        String databasePath = mContext.getFilesDir().getParent()
                + "/databases";
        File directory = new File(databasePath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = mContext.getAssets().open(DB_NAME);
            fos = new FileOutputStream(databasePath + "/" + DB_NAME);
            byte[] buffer = new byte[8192];
            int len;

            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
