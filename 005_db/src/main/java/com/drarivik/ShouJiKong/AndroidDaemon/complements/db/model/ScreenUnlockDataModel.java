/*
 * Passes screen-unlock statistics requests straight to a ScreenUnlockDataAdapter, keeping no
 * in-memory cache. The static methods create two tables: screen_unlock_data for per-date totals
 * and screen_unlock_data_detail for per-hour rows. The single instance comes from the synchronized
 * getInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.ScreenUnlockDataAdapter;

public class ScreenUnlockDataModel extends IDatabaseModel{
	
	private static ScreenUnlockDataModel sInstance;
	private ScreenUnlockDataAdapter dbAdapter;
	private Object copySqlData;
	
	private ScreenUnlockDataModel(){
		dbAdapter = new ScreenUnlockDataAdapter();
        mModelType = ModelType.Model_ScreenUnlockData;
        // loadDbData returns false without reading anything, so construction does no database
        // work.
        loadDbData();
	}
	
	public static synchronized ScreenUnlockDataModel getInstance() {
		if (sInstance == null)
			sInstance = new ScreenUnlockDataModel();
		return sInstance;
	}

	@Override
	protected synchronized boolean loadDbData() {
		return false;
	}
	
	static public void onCreate(SQLiteDatabase db){
	    // These are the same statements onUpgrade runs; both must change together so new and
	    // upgraded databases end up with the same tables.
	    db.execSQL("CREATE TABLE IF NOT EXISTS screen_unlock_data"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, unlock_count BLOB,"
                + "unlock_duration BLOB,sjk_run_duration BLOB,unlock_date BLOB,is_report BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS screen_unlock_data_detail"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, unlock_count BLOB,"
                + "unlock_date BLOB,unlock_hour BLOB)");
	}
	
	static public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies to databases at version 32 or older. IF NOT EXISTS makes this harmless when the
        // tables already exist.
        if (oldVersion <= 32) {
            db.execSQL("CREATE TABLE IF NOT EXISTS screen_unlock_data"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, unlock_count BLOB,"
                    + "unlock_duration BLOB,sjk_run_duration BLOB,unlock_date BLOB,is_report BLOB)");
            db.execSQL("CREATE TABLE IF NOT EXISTS screen_unlock_data_detail"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, unlock_count BLOB,"
                    + "unlock_date BLOB,unlock_hour BLOB)");
        }
    }

	@Override
	protected void saveDbData() {
		
	}

	@Override
	public synchronized Object handleSQL(int action,Object SQlData,short type) {
	    copySqlData = SQlData;
        // The adapter keeps its result between handleSQL and getHandledData. Holding the model
        // lock across both calls stops another request through this model from replacing that
        // result. Unlike AppRunStatModel, nothing is queued with DbEngine.
        dbAdapter.handleSQL(action,SQlData,type);
        return dbAdapter.getHandledData();
	}

}
