package com.drarivik.ShouJiKongService.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide singleton over history.db at schema version 2.
 */
public class HistoryDbHelper extends SQLiteOpenHelper {
	
	private static HistoryDbHelper instance;
	
	/**
	 * The method is already synchronized, so the inner block re-enters the same monitor. The first
	 * caller's context is kept for the life of the instance, and later contexts are ignored.
	 */
	public static synchronized HistoryDbHelper getInstance(Context context) {
		if(instance == null) {
			synchronized (HistoryDbHelper.class) {
				if(instance == null)
					instance = new HistoryDbHelper(context);
			}
		}
		
		return instance;
	}

	private HistoryDbHelper(Context context) {
		// history.db is shared with the transfer module's history helper, whose schema version 5
		// holds these three tables too; opening it at a lower version would fail as a downgrade.
		super(context, "history.db", null, 5);

		// getWritableDatabase opens the file first, running onUpgrade if the stored version is
		// older than 5. These creates then run on every construction, not only on first creation,
		// so they depend on CREATE_TABLE_SQL succeeding when the tables already exist.
		this.getWritableDatabase().execSQL(HistoryTasksTable.CREATE_TABLE_SQL);
		this.getWritableDatabase().execSQL(HistoryFilesTable.CREATE_TABLE_SQL);
		this.getWritableDatabase().execSQL(TrustDeviceTable.CREATE_TABLE_SQL);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * 版本变化时删除旧表，再创建新的表。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all history and trust rows. Drops run before creates so every table
		// is rebuilt with the current columns.
		if (newVersion != oldVersion) {
			// 原有表数据全部删除
			db.execSQL(HistoryTasksTable.DROP_TABLE_SQL);
			db.execSQL(HistoryFilesTable.DROP_TABLE_SQL);
			db.execSQL(TrustDeviceTable.DROP_TABLE_SQL);
			// 新建表
			db.execSQL(HistoryTasksTable.CREATE_TABLE_SQL);
			db.execSQL(HistoryFilesTable.CREATE_TABLE_SQL);
			db.execSQL(TrustDeviceTable.CREATE_TABLE_SQL);
		}
	}
	
	/**
	 * 开启数据库操作之事务。
	 */
	public final void beginTransaction2() {
		// Each beginTransaction2 must be matched by endTransaction2. The work commits only if
		// setTransactionSuccessful2 runs between them.
		this.getWritableDatabase().beginTransaction();
	}

	/**
	 * 设置事务成功。
	 */
	public final void setTransactionSuccessful2() {
		this.getWritableDatabase().setTransactionSuccessful();
	}

	/**
	 * 结束事务。
	 */
	public final void endTransaction2() {
		this.getWritableDatabase().endTransaction();
	}
	
	/**
	 * 插入数据。
	 */
	public final long insert3(String table, ContentValues values) {
		// Android's insert returns -1 when the row cannot be inserted.
		return this.getWritableDatabase().insert(table, null, values);
	}
	

	/**
	 * 删除数据。
	 */
	public final int delete2(String table, String whereClause, String[] whereArgs) {
		return this.getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/**
	 * 查询数据。
	 */
	public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
		return query(table, columns, selection, selectionArgs, null);
	}

	public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		// On any query failure this prints the trace and returns null. Callers must null-check and
		// close the cursor.
		Cursor result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			result = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新数据。
	 */
	public final int update3(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return this.getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
	
}
