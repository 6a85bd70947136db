package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants.MarketPushRecordColumns;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DbAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.PushRecordAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IPushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.PushRecordBeanConvert;

import java.util.HashMap;
import java.util.Map;

/**
 * Model of the push message table: turns the host's push records into the plug-in's beans and
 * runs each command on PushRecordAdapter at once.
 */
public class PushRecordModel extends IDatabaseModel {
	private static PushRecordModel instance;
	private final DbAdapter dbAdapter = new PushRecordAdapter();

	static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + MarketPushRecordColumns.TABLE_NAME + "("
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_TYPE + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_TITLE + " TEXT,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_MESSAGE + " TEXT,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_TIMESTAMP + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_NUMBER + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_MAXVERSION + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_MINVERSION + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_NOTICE + " TEXT,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_VISIBLE + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_ICONURL + " TEXT,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_SHOWTIME + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_ISREADTIMESTAMP + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_DISPLAYUSAGE + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_ENDSHOWTIME + " INTEGER,"
			+ MarketPushRecordColumns.PUSHRECORD_TABLE_PUSHTIME + " INTEGER)";

	private PushRecordModel() {
		mModelType = ModelType.Model_PushRecord;
	}

	public static synchronized PushRecordModel getInstance() {
		if (instance == null) {
			instance = new PushRecordModel();
		}
		return instance;
	}

	@Override
	protected boolean loadDbData() {
		return true;
	}

	@Override
	protected void saveDbData() {
	}

	@Override
	public synchronized Object handleSQL(int action, Object SQlData, short type) {
		Object data = SQlData;
		if (SQlData instanceof Map) {
			// "old"/"new" records become beans; a map of type and time strings is passed as is
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) SQlData).entrySet()) {
				Object v = e.getValue();
				map.put((String) e.getKey(), v == null || v instanceof String ? v : convert(v));
			}
			data = map;
		} else if (SQlData != null && !(SQlData instanceof String)) {
			data = convert(SQlData);
		}
		return runAdapter(dbAdapter, action, data, type);
	}

	private static IPushRecordBean convert(Object o) {
		return new PushRecordBeanConvert(o).clone();
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_CREATE_TABLE);
	}
}
