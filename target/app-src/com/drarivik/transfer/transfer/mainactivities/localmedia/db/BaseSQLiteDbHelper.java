package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseSQLiteDbHelper extends SQLiteOpenHelper {
	
	public BaseSQLiteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);		
	}
	
	/**
	 * Does nothing, so raising DB_VERSION keeps existing tables and rows, and onCreate does not
	 * run again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase dbsqlite, int oldVersion, int newVersion) {				
	}
	
}
