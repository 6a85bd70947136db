package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants.AppIgnoredColumns;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants.MarketAppColumns;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.ShoujikongDbHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppUgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppUpgradeBeanConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Model of the market app list (apps known to the market, with their upgrade state) and of the
 * ignored-upgrade list. Actions are the AppDbAdapter codes of DbEngine.
 */
public class UpgradeModel extends IDatabaseModel {
	private static UpgradeModel instance;

	static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + MarketAppColumns.TABLE_NAME + "("
			+ MarketAppColumns.APP_TABLE_ID + " INTEGER PRIMARY KEY," + MarketAppColumns.APP_TABLE_NAME + " TEXT,"
			+ MarketAppColumns.APP_TABLE_VERSIONNAME + " TEXT," + MarketAppColumns.APP_TABLE_VERCODE + " INTEGER,"
			+ MarketAppColumns.APP_TABLE_NEWVERSIONNAME + " TEXT," + MarketAppColumns.APP_TABLE_NEWVERCODE + " INTEGER,"
			+ MarketAppColumns.APP_TABLE_ISUPGRADE + " INTEGER," + MarketAppColumns.APP_TABLE_ISINSTALLED + " INTEGER,"
			+ MarketAppColumns.APP_TABLE_ISDOWNLOAD + " INTEGER," + MarketAppColumns.APP_TABLE_LOCALPATH + " TEXT,"
			+ MarketAppColumns.APP_TABLE_DOWNLOADURL + " TEXT," + MarketAppColumns.APP_TABLE_ICONPATH + " TEXT,"
			+ MarketAppColumns.APP_TABLE_PACKAGENAME + " TEXT," + MarketAppColumns.APP_TABLE_SIGNATURE + " TEXT,"
			+ MarketAppColumns.APP_TABLE_SIZE + " INTEGER," + MarketAppColumns.APP_TABLE_LAST_UPDATE_TIME + " TEXT,"
			+ MarketAppColumns.APP_DOWNLOAD_SUCCESS_TIME + " INTEGER," + MarketAppColumns.APP_SIGNATURE_TYPE + " INTEGER,"
			+ MarketAppColumns.APP_MARKETNAME + " TEXT," + MarketAppColumns.APP_PATCH_URL + " TEXT,"
			+ MarketAppColumns.APP_PATCH_SIZE + " INTEGER," + MarketAppColumns.APP_CATALOG + " INTEGER,"
			+ MarketAppColumns.MARKETAPP_ID + " INTEGER," + MarketAppColumns.APP_UPGRAD_INFO + " TEXT,"
			+ MarketAppColumns.APP_IS_SYSTEM + " INTEGER," + MarketAppColumns.APP_DOWNLOAD_SUBCATALOG + " INTEGER)";
	static final String SQL_CREATE_IGNORED = "CREATE TABLE IF NOT EXISTS " + AppIgnoredColumns.TABLE_NAME + "("
			+ AppIgnoredColumns.APP_TABLE_APPID + " INTEGER," + AppIgnoredColumns.APP_TABLE_PACKAGENAME + " TEXT UNIQUE)";

	private static final String PKG = MarketAppColumns.APP_TABLE_PACKAGENAME;
	private static final String UPGRADE = MarketAppColumns.APP_TABLE_ISUPGRADE;

	private UpgradeModel() {
		mModelType = ModelType.Model_UpgradeApk;
	}

	public static synchronized UpgradeModel getInstance() {
		if (instance == null) {
			instance = new UpgradeModel();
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
		String table = MarketAppColumns.TABLE_NAME;
		String arg = String.valueOf(SQlData);
		switch (action) {
		case 0: // QUERY_ALL_UPGRADE_APP
			return query(db, UPGRADE + "=1", null);
		case 1: // DELETE_APP_FROM_MARKETLIST_BY_PKNAME
			return db.delete(table, PKG + "=?", new String[] { arg });
		case 2: // UPGRADE_OR_INSERT_APP
			return db.replace(table, null, toValues(new AppUpgradeBeanConvert(SQlData).toBean()));
		case 3: { // QUERY_APP_BY_PACKAGENAME
			ArrayList<AppUgradeBean> list = query(db, PKG + "=?", new String[] { arg });
			return list.isEmpty() ? null : list.get(0);
		}
		case 4: // DELETE_APP_FROM_MARKETLIST_BY_ID
			return db.delete(table, MarketAppColumns.APP_TABLE_ID + "=?", new String[] { arg });
		case 6: // DELETE_ALL_UPGRADE_FROM_MARKETLIST
			return db.delete(table, UPGRADE + "=1", null);
		case 7: // UPGRADE_OR_INSERT_APP_ALL
			for (Object o : (List<?>) SQlData) {
				db.replace(table, null, toValues(new AppUpgradeBeanConvert(o).toBean()));
			}
			return ((List<?>) SQlData).size();
		case 8: { // DELETE_UPGRADE_BY_IDS
			int n = 0;
			for (Object o : (List<?>) SQlData) {
				n += db.delete(table, MarketAppColumns.APP_TABLE_ID + "=?", new String[] { String.valueOf(idOf(o)) });
			}
			return n;
		}
		case 0x100: { // INSERT_IGNORED_APP
			ContentValues cv = new ContentValues();
			cv.put(AppIgnoredColumns.APP_TABLE_PACKAGENAME, arg);
			return db.replace(AppIgnoredColumns.TABLE_NAME, null, cv);
		}
		case 0x101: { // QUERY_IGNORED_APP_ALL: ignored package names as keys
			HashMap<String, Object> map = new HashMap<String, Object>();
			Cursor c = db.query(AppIgnoredColumns.TABLE_NAME, null, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					String pkg = c.getString(c.getColumnIndex(AppIgnoredColumns.APP_TABLE_PACKAGENAME));
					map.put(pkg, pkg);
				}
			} finally {
				c.close();
			}
			return map;
		}
		case 0x102: // DEL_IGNORED_APP_BY_PKNAME
			return db.delete(AppIgnoredColumns.TABLE_NAME, AppIgnoredColumns.APP_TABLE_PACKAGENAME + "=?", new String[] { arg });
		}
		return null;
	}

	private static ArrayList<AppUgradeBean> query(SQLiteDatabase db, String where, String[] args) {
		ArrayList<AppUgradeBean> list = new ArrayList<AppUgradeBean>();
		Cursor c = db.query(MarketAppColumns.TABLE_NAME, AppCostants.AllAppColumns_array, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				AppUgradeBean b = new AppUgradeBean();
				b.setId(c.getInt(0));
				b.setName(c.getString(1));
				b.setVersion(c.getString(2));
				b.setVersioncode(c.getLong(3));
				b.setNewversion(c.getString(4));
				b.setNewversioncode(c.getLong(5));
				b.setUpgradeListbean(c.getInt(6) == 1);
				b.setDownloadUrl(c.getString(10));
				b.setLogoUrl(c.getString(11));
				b.setPkname(c.getString(12));
				b.setSignatureSha1(c.getString(13));
				b.setSize(c.getLong(14));
				b.setLastUpdateTime(c.getString(15));
				b.setDownloadSuccessTime(c.getLong(16));
				b.setSignatureType(c.getInt(17));
				b.setMarketname(c.getString(18));
				b.setPatchLoadUrl(c.getString(19));
				b.setPatchSize(c.getLong(20));
				b.setCatalog(c.getInt(21));
				b.setmMarketAppId(c.getInt(22));
				b.setUpdateInfo(c.getString(23));
				b.setIsSysApp(c.getInt(24) == 1);
				b.setSubCatalog(c.getInt(25));
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ContentValues toValues(AppUgradeBean b) {
		ContentValues cv = new ContentValues();
		cv.put(MarketAppColumns.APP_TABLE_ID, b.getId());
		cv.put(MarketAppColumns.APP_TABLE_NAME, b.getName());
		cv.put(MarketAppColumns.APP_TABLE_VERSIONNAME, b.getVersion());
		cv.put(MarketAppColumns.APP_TABLE_VERCODE, b.getVersioncode());
		cv.put(MarketAppColumns.APP_TABLE_NEWVERSIONNAME, b.getNewversion());
		cv.put(MarketAppColumns.APP_TABLE_NEWVERCODE, b.getNewversioncode());
		cv.put(UPGRADE, b.isUpgradeListbean() ? 1 : 0);
		cv.put(MarketAppColumns.APP_TABLE_DOWNLOADURL, b.getDownloadUrl());
		cv.put(MarketAppColumns.APP_TABLE_ICONPATH, b.getLogoUrl());
		cv.put(PKG, b.getPkname());
		cv.put(MarketAppColumns.APP_TABLE_SIGNATURE, b.getSignatureSha1());
		cv.put(MarketAppColumns.APP_TABLE_SIZE, b.getSizeInt());
		cv.put(MarketAppColumns.APP_TABLE_LAST_UPDATE_TIME, b.getLastUpdateTime());
		cv.put(MarketAppColumns.APP_DOWNLOAD_SUCCESS_TIME, b.getDownloadSuccessTime());
		cv.put(MarketAppColumns.APP_SIGNATURE_TYPE, b.getSignatureType());
		cv.put(MarketAppColumns.APP_MARKETNAME, b.getMarketname());
		cv.put(MarketAppColumns.APP_PATCH_URL, b.getPatchLoadUrl());
		cv.put(MarketAppColumns.APP_PATCH_SIZE, b.getPatchSize());
		cv.put(MarketAppColumns.APP_CATALOG, b.getCatalog());
		cv.put(MarketAppColumns.MARKETAPP_ID, b.getmMarketAppId());
		cv.put(MarketAppColumns.APP_UPGRAD_INFO, b.getUpdateInfo());
		cv.put(MarketAppColumns.APP_IS_SYSTEM, b.getIsSysApp() ? 1 : 0);
		cv.put(MarketAppColumns.APP_DOWNLOAD_SUBCATALOG, b.getSubCatalog());
		return cv;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_IGNORED);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
