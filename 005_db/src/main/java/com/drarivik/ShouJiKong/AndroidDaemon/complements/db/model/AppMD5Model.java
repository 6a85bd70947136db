package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants.MarketAppMD5Columns;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.ShoujikongDbHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppUgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppUpgradeBeanConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the installed apps' MD5 table (package, APK MD5, signature, size), one row per
 * package. Actions are the AppMD5Adapter codes of DbEngine.
 */
public class AppMD5Model extends IDatabaseModel {
	private static AppMD5Model instance;

	static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + MarketAppMD5Columns.TABLE_NAME + "("
			+ MarketAppMD5Columns.APP_TABLE_PACKAGENAME + " TEXT UNIQUE," + MarketAppMD5Columns.APP_TABLE_MD5 + " TEXT,"
			+ MarketAppMD5Columns.APP_TABLE_SIGNATURE + " TEXT," + MarketAppMD5Columns.APP_TABLE_APP_SIZE + " INTEGER)";

	private static final String PKG = MarketAppMD5Columns.APP_TABLE_PACKAGENAME;

	private AppMD5Model() {
		mModelType = ModelType.Model_AppMD5;
	}

	public static synchronized AppMD5Model getInstance() {
		if (instance == null) {
			instance = new AppMD5Model();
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
		String table = MarketAppMD5Columns.TABLE_NAME;
		switch (action) {
		case 1: // INSERT_OR_UPGRADE_MD5
		case 4: // UPDATE_APP_MD5_BY_PKNAME
			return db.replace(table, null, toValues(new AppUpgradeBeanConvert(SQlData).toBean()));
		case 5: // INSERT_ALL_APP_MD5_ONETIME
		case 7: // INSERT_OR_UPGRADE_MD5_ONETIME
			db.beginTransaction();
			try {
				for (Object o : (List<?>) SQlData) {
					db.replace(table, null, toValues(new AppUpgradeBeanConvert(o).toBean()));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return ((List<?>) SQlData).size();
		case 2: { // QUERY_APP_MD5_BY_PKNAME
			ArrayList<AppUgradeBean> list = query(db, PKG + "=?", new String[] { String.valueOf(SQlData) });
			return list.isEmpty() ? null : list.get(0);
		}
		case 3: // QUERY_ALL_APP_MD5
			return query(db, null, null);
		case 6: // DEL_APP_MD5_BY_PKNAME
			return db.delete(table, PKG + "=?", new String[] { String.valueOf(SQlData) });
		}
		return null;
	}

	private static ArrayList<AppUgradeBean> query(SQLiteDatabase db, String where, String[] args) {
		ArrayList<AppUgradeBean> list = new ArrayList<AppUgradeBean>();
		Cursor c = db.query(MarketAppMD5Columns.TABLE_NAME, AppCostants.AllMD5Columns_array, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				AppUgradeBean b = new AppUgradeBean();
				b.setPkname(c.getString(0));
				b.setMD5(c.getString(1));
				b.setSignatureSha1(c.getString(2));
				b.setSize(c.getLong(3));
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ContentValues toValues(AppUgradeBean b) {
		ContentValues cv = new ContentValues();
		cv.put(PKG, b.getPkname());
		cv.put(MarketAppMD5Columns.APP_TABLE_MD5, b.getMD5());
		cv.put(MarketAppMD5Columns.APP_TABLE_SIGNATURE, b.getSignatureSha1());
		cv.put(MarketAppMD5Columns.APP_TABLE_APP_SIZE, b.getSizeInt());
		return cv;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_CREATE_TABLE);
	}
}
