package com.drarivik.transfer.transfer.mainactivities.history.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.BaseSQLiteDbHelper;

/**
 * 接收历史记录数据库Helper
 * 
 */
public class HistoryDbHelper extends BaseSQLiteDbHelper {
	/**
	 * Only one instance exists per process; the Context given on the first call is the only one
	 * ever passed to the constructor.
	 */
	private static HistoryDbHelper instance;

	public static synchronized HistoryDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (HistoryDbHelper.class) {
				if (instance == null) {
					instance = new HistoryDbHelper(context);
				}
			}
		}

		return instance;
	}

	private HistoryDbHelper(Context context) {
		// The file is "history.db" at schema version 5. onCreate below runs only when the file
		// does not exist yet.
		super(context, "history.db", null, 5);

		try {
			// Opens the database now so tables are created up front. A failure is only printed,
			// and later calls try to open it again.
			getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds all eight tables on a fresh database. A table added here reaches only new files,
		// not ones that already exist.
		db.execSQL(ThumbnailTable.getCreateSql());
		db.execSQL(HistoryFilesTable.getCreateSql());
		db.execSQL(TransferTaskTable.getCreateSql());
		db.execSQL(MediaItemTable.getCreateSql());
		db.execSQL(DeviceTable.getCreateSql());
		db.execSQL(RecvHistoryColumns.getCreateSql());
		db.execSQL(ConfigTable.getCreateSql());
		db.execSQL(SettingsTable.getCreateSql());
	}

	/**
	 * The three transaction calls must run in order (start, mark, finish) on the same thread.
	 * Finishing without marking rolls the work back.
	 */
	public void startTransaction() {
		try {
			getWritableDatabase().beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void markTransactionSuccessful() {
		try {
			getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finishTransaction() {
		try {
			getWritableDatabase().endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param table
	 *            table
	 * @param args
	 *            args
	 * @return long 新记录的行号，-1 失败
	 */
	public synchronized long insertRow(String table, ContentValues args) {
		// -1 is returned both when SQLite rejects the insert and when an exception is caught.
		long result = -1;
		try {
			result = getWritableDatabase().insert(table, null, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除记录
	 * 
	 * @param table
	 *            table
	 * @param whereClause
	 *            whereClause
	 * @param whereArgs
	 *            whereArgs[]
	 * @return
	 *         int >0 成功，-1 失败
	 */
	public synchronized int deleteRows(String table, String whereClause, String[] whereArgs) {
		// 0 means nothing matched the where clause. -1 is returned only when an exception was
		// caught.
		int result = -1;
		try {
			result = getWritableDatabase().delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 查询
	 * 
	 * @param table
	 *            table
	 * @param columns
	 *            columns
	 * @param selection
	 *            selection
	 * @param selectionArgs
	 *            selectionArgs[]
	 * @return
	 *         Cursor cursor
	 */
	public Cursor query2(String table, String[] columns, String selection, String[] selectionArgs) {
		return queryWithOptions(table, columns, selection, selectionArgs, null, null, null);
	}

	/**
	 * 查询
	 * 
	 * @param table
	 *            table
	 * @param columns
	 *            columns
	 * @param selection
	 *            selection
	 * @param selectionArgs
	 *            selectionArgs[]
	 * @param groupBy
	 *            groupBy
	 * @param having
	 *            having
	 * @param orderBy
	 *            orderBy
	 * @return
	 *         Cursor cursor
	 */
	public synchronized Cursor queryWithOptions(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		// Returns null if the query throws. Callers must check for null and close the cursor
		// themselves.
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(
					table,
					columns,
					selection,
					selectionArgs,
					groupBy,
					having,
					orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * 更新记录
	 * 
	 * @param table
	 *            table
	 * @param values
	 *            values
	 * @param whereClause
	 *            whereClause
	 * @param whereArgs
	 *            whereArgs[]
	 * @return
	 *         int 更新的行数，-1 失败
	 */
	public synchronized int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// 0 means no row matched. -1 is returned only when an exception was caught.
		int result = -1;
		try {
			result = getWritableDatabase().update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
