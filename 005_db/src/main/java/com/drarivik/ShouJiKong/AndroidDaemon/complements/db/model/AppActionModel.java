package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants.AppActionColumns;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.ShoujikongDbHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppActionBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppActionConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IAppAction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model of the app action log (installs, uninstalls, launches with their time). Actions are the
 * AppActionAdapter codes: 1 insert, 2 all actions per package by active time, 3 delete all.
 */
public class AppActionModel extends IDatabaseModel {
	private static AppActionModel instance;

	static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + AppActionColumns.TABLE_NAME + "("
			+ AppActionColumns.PACKAGE + " TEXT," + AppActionColumns.NAME + " TEXT,"
			+ AppActionColumns.VERSION_CODE + " INTEGER," + AppActionColumns.ACTION + " INTEGER,"
			+ AppActionColumns.ACTIVE_TIME + " INTEGER," + AppActionColumns.ACTIVE_DAY + " INTEGER,"
			+ AppActionColumns.IS_SJK_ACTION + " INTEGER)";

	private AppActionModel() {
		mModelType = ModelType.Model_AppAction;
	}

	public static synchronized AppActionModel getInstance() {
		if (instance == null) {
			instance = new AppActionModel();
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
		SQLiteDatabase db = ShoujikongDbHelper.newInstance().getWritableDatabase();
		switch (action) {
		case 1: { // INSERT_APPACTION_INFO
			IAppAction a = new AppActionConvert(SQlData).clone();
			ContentValues cv = new ContentValues();
			cv.put(AppActionColumns.PACKAGE, a.getPackageName());
			cv.put(AppActionColumns.NAME, a.getName());
			cv.put(AppActionColumns.VERSION_CODE, a.getVersionCode());
			cv.put(AppActionColumns.ACTION, a.getAction());
			cv.put(AppActionColumns.ACTIVE_TIME, a.getActiveTime());
			cv.put(AppActionColumns.ACTIVE_DAY, a.getActiveDate());
			cv.put(AppActionColumns.IS_SJK_ACTION, a.isSjkAction() ? 1 : 0);
			return db.insert(AppActionColumns.TABLE_NAME, null, cv);
		}
		case 2: { // QUERY_APPACTION_ORDER_BY_ACTIVETIME
			HashMap<String, ArrayList<IAppAction>> map = new HashMap<String, ArrayList<IAppAction>>();
			Cursor c = db.query(AppActionColumns.TABLE_NAME, null, null, null, null, null, AppActionColumns.ACTIVE_TIME);
			try {
				while (c.moveToNext()) {
					AppActionBean a = new AppActionBean();
					a.setPackageName(c.getString(c.getColumnIndex(AppActionColumns.PACKAGE)));
					a.setName(c.getString(c.getColumnIndex(AppActionColumns.NAME)));
					a.setVersionCode(c.getInt(c.getColumnIndex(AppActionColumns.VERSION_CODE)));
					a.setAction(c.getInt(c.getColumnIndex(AppActionColumns.ACTION)));
					a.setActiveTime(c.getLong(c.getColumnIndex(AppActionColumns.ACTIVE_TIME)));
					a.setActiveDate(c.getLong(c.getColumnIndex(AppActionColumns.ACTIVE_DAY)));
					a.setSjkAction(c.getInt(c.getColumnIndex(AppActionColumns.IS_SJK_ACTION)) == 1);
					ArrayList<IAppAction> list = map.get(a.getPackageName());
					if (list == null) {
						list = new ArrayList<IAppAction>();
						map.put(a.getPackageName(), list);
					}
					list.add(a);
				}
			} finally {
				c.close();
			}
			return map;
		}
		case 3: // DELETE_ALL_APPACTION
			return db.delete(AppActionColumns.TABLE_NAME, null, null);
		}
		return null;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_CREATE_TABLE);
	}
}
