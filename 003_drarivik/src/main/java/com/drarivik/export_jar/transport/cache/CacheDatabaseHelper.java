/*
 * Keeps one shared SQLiteOpenHelper for the package-cache database, whose single table
 * app_cache_list is keyed by pkg_name and holds version, size, flag and signature columns.
 * getInstance creates the helper lazily under a lock. The platform then calls onCreate for a new
 * database and onUpgrade when the stored schema version is below 2. onUpgrade adds md5_sign only
 * after a zero-row probe shows that the column is missing.
 */
package com.drarivik.export_jar.transport.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.export_jar.util2.AppLog.Logger;

final public class CacheDatabaseHelper extends SQLiteOpenHelper {
    private static CacheDatabaseHelper instance = null;
    /**
     * The table already includes md5_sign, so a database created fresh at version 2 never needs
     * the ALTER in onUpgrade.
     */
    private String createTableSql = "create table if not exists app_cache_list("
        + "pkg_name primary key,"
        + "time_stamp INTEGER,"
        + "ver_code INTEGER,"
        + "ver_name VARCHAR,"
        + "name VARCHAR,"
        + "flags INTEGER,"
        + "app_size INTEGER,"
        + "data_size INTEGER,"
        + "is_system INTEGER,"
        + "share_user_id VARCHAR,"
        + "last_up_time INTEGER,"
        + "sign VARCHAR,"
        + "md5_sign VARCHAR )";
    static String alterAddMd5Sql = "ALTER TABLE app_cache_list ADD COLUMN md5_sign VARCHAR ;";
    private CacheDatabaseHelper(Context context) {
        // Version 2 is the schema version; raising it makes the platform call onUpgrade on
        // existing databases.
        super(context, "sjzs_micro_service.db", null, 2);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; later calls ignore their
     * context argument.
     */
    public static synchronized CacheDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The probe is needed because ALTER TABLE ADD COLUMN fails if the column already exists.
		if (!isColumnExist2(db,"app_cache_list","md5_sign")) {
			db.execSQL(alterAddMd5Sql);
		}
	}

    /**
     * Returns true when db is null or when the probe throws, so onUpgrade then skips the ALTER. A
     * LIMIT 0 query returns no rows, but its cursor still carries the table's column names.
     */
    private static boolean isColumnExist2(SQLiteDatabase db, String tableName, String columnName) {
        boolean res = true;
        if (db == null) return res;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            res = c != null && c.getColumnIndex(columnName) != -1;
            Logger.debug("CDatabaseHelper", "isColumnExist() exist = " + res);
        } catch (Exception e) {
            Logger.error("CDatabaseHelper", "isColumnExist() e= " + e.getMessage());
        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        return res;
    }

}
