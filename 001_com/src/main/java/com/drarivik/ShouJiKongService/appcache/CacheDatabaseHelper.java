/*
 * Owns the SQLite file holding the app cache table, as one shared helper per process created on
 * the first getInstance call. onCreate builds app_cache_list, and CacheDbLoader reads its columns
 * by position in the order of that statement. On a version bump onUpgrade adds the md5_sign column
 * unless a probe query already finds it.
 */
package com.drarivik.ShouJiKongService.appcache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.common.utils.LogUtils;

public final class CacheDatabaseHelper extends SQLiteOpenHelper
{
	private String createTableSql = "create table if not exists app_cache_list("
+ "pkg_name primary key,time_stamp INTEGER," + "ver_code INTEGER," +
"ver_name VARCHAR," +
"name VARCHAR," + "flags INTEGER," + "app_size INTEGER," +
"data_size INTEGER," + "is_system INTEGER," +
"share_user_id VARCHAR," +
"last_up_time INTEGER," +
"sign VARCHAR," + "md5_sign VARCHAR )";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int MYDATABASE_VERSION = 2;
	
	private static CacheDatabaseHelper instance = null;
	static String addMd5ColumnSql = "ALTER TABLE app_cache_list ADD COLUMN md5_sign VARCHAR ;";
	
	public static synchronized CacheDatabaseHelper getInstance(Context context)
	{
		if (instance == null) 
		{
			instance = new CacheDatabaseHelper(context); 
		}
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) 
	{
		db.execSQL(createTableSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, 
								int oldVersion, 
								int newVersion)
	{
		// Runs for any older version; the column check keeps a table that already has md5_sign
		// from getting a failed duplicate ALTER.
		if (!isColumnExist2(database, "app_cache_list", "md5_sign"))
		{
			database.execSQL(addMd5ColumnSql);
		}
	}

	@Override
	public final void close() 
	{
		super.close();
	}

	private CacheDatabaseHelper(Context context)
	{
		super(context, "sjzs_micro_service.db", null, MYDATABASE_VERSION);
	}
	
	/**
	 * Reads the column names from an empty SELECT ... LIMIT 0 result. The result starts at true,
	 * so null arguments or a query error report the column as present and skip the ALTER.
	 */
	private static boolean isColumnExist2(SQLiteDatabase database, 
										  String tableName, 
										  String columnName) 
	{
        boolean exist = true;
        Cursor cursor = null;
        try 
        {
        	if ( database != null && tableName != null && columnName != null )
        	{
        		cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        		if(null == cursor || cursor.getColumnIndex(columnName) == -1)
        		{
        			exist = false;
        		}
        		
        		LogUtils.Logger.debug("CDatabaseHelper", 
        				"isColumnExist() exist = " + exist);
        	}
        } 
        catch (Exception e)
        {
        	LogUtils.Logger.error("CDatabaseHelper", 
        				"isColumnExist() e= " + e.getMessage());
        }
        finally 
        {
        	if (cursor != null && !cursor.isClosed())
        	{
        		cursor.close();
        	}
        }
        return exist;
    }
}
