package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants.MarketReportAppColumns;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.ShoujikongDbHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppTrackingBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppUgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppUpgradeBeanConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IAppTrackingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the download report table: one row per app id with where its download came from
 * (the report data), kept until the report is sent. Actions are the AppReportAdapter codes.
 */
public class AppReportModel extends IDatabaseModel {
	private static AppReportModel instance;

	static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + MarketReportAppColumns.TABLE_NAME + "("
			+ MarketReportAppColumns.APP_TABLE_APPID + " INTEGER PRIMARY KEY," + MarketReportAppColumns.APP_TABLE_APPNAME + " TEXT,"
			+ MarketReportAppColumns.APP_TABLE_PACKAGENAME + " TEXT," + MarketReportAppColumns.APP_TABLE_MARKETNAME + " TEXT,"
			+ MarketReportAppColumns.APP_TABLE_TAB1 + " TEXT," + MarketReportAppColumns.APP_TABLE_TAB2 + " TEXT,"
			+ MarketReportAppColumns.APP_TABLE_UNION + " INTEGER," + MarketReportAppColumns.APP_TABLE_ACTION + " INTEGER,"
			+ MarketReportAppColumns.APP_TABLE_TOPIC + " INTEGER," + MarketReportAppColumns.APP_TABLE_APPVER + " TEXT,"
			+ MarketReportAppColumns.APP_TABLE_TYPE + " INTEGER," + MarketReportAppColumns.APP_TABLE_SIGNS + " TEXT,"
			+ MarketReportAppColumns.APP_TABLE_MD5 + " TEXT," + MarketReportAppColumns.APP_TABLE_UPDATE + " INTEGER,"
			+ MarketReportAppColumns.APP_DOWNLOAD_TIME + " INTEGER," + MarketReportAppColumns.APP_DOWNLOAD_POSITION + " INTEGER,"
			+ MarketReportAppColumns.APP_DOWNLOAD_SUBCATALOG + " INTEGER," + MarketReportAppColumns.APP_DOWNLOAD_AREA + " INTEGER,"
			+ MarketReportAppColumns.APP_DOWNLOAD_CONTENT1 + " TEXT," + MarketReportAppColumns.APP_DOWNLOAD_CONTENT2 + " TEXT,"
			+ MarketReportAppColumns.APP_DOWNLOAD_APPPAGE + " TEXT," + MarketReportAppColumns.APP_DOWNLOAD_SITE + " INTEGER)";

	private static final String ID = MarketReportAppColumns.APP_TABLE_APPID;

	private AppReportModel() {
		mModelType = ModelType.Model_AppReport;
	}

	public static synchronized AppReportModel getInstance() {
		if (instance == null) {
			instance = new AppReportModel();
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
		String table = MarketReportAppColumns.TABLE_NAME;
		switch (action) {
		case 1: // INSERT_OR_UPGRADE_REPORT_APP
			return db.replace(table, null, toValues(new AppUpgradeBeanConvert(SQlData).toBean()));
		case 6: // INSERT_ALL_REPORT_APP_BY_ONETIME
			for (Object o : (List<?>) SQlData) {
				db.replace(table, null, toValues(new AppUpgradeBeanConvert(o).toBean()));
			}
			return ((List<?>) SQlData).size();
		case 2: { // QUERY_REPORT_APP_BY_ID
			ArrayList<AppUgradeBean> list = query(db, ID + "=?", new String[] { String.valueOf(SQlData) });
			return list.isEmpty() ? null : list.get(0);
		}
		case 4: { // QUERY_REPORT_APP_BY_IDS
			ArrayList<AppUgradeBean> list = new ArrayList<AppUgradeBean>();
			for (Object o : (List<?>) SQlData) {
				list.addAll(query(db, ID + "=?", new String[] { String.valueOf(idOf(o)) }));
			}
			return list;
		}
		case 7: // QUERY_ALL_REPORT_APPS
			return query(db, null, null);
		case 3: // DEL_REPORT_APP_BY_APPID
			return db.delete(table, ID + "=?", new String[] { String.valueOf(SQlData) });
		case 5: { // DEL_REPORT_APP_BY_APPIDS
			int n = 0;
			for (Object o : (List<?>) SQlData) {
				n += db.delete(table, ID + "=?", new String[] { String.valueOf(idOf(o)) });
			}
			return n;
		}
		}
		return null;
	}

	private static ArrayList<AppUgradeBean> query(SQLiteDatabase db, String where, String[] args) {
		ArrayList<AppUgradeBean> list = new ArrayList<AppUgradeBean>();
		Cursor c = db.query(MarketReportAppColumns.TABLE_NAME, AppCostants.AllReportColumns_array, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				AppUgradeBean b = new AppUgradeBean();
				b.setId(c.getInt(0));
				b.setName(c.getString(1));
				b.setPkname(c.getString(2));
				b.setMarketname(c.getString(3));
				b.setMD5(c.getString(12));
				b.setDownloadTime(c.getLong(14));
				b.setPosition(c.getInt(15));
				b.setSubCatalog(c.getInt(16));
				AppTrackingBean t = new AppTrackingBean();
				t.setSoftid(b.getId());
				t.setName(b.getName());
				t.setPackageName(b.getPkname());
				t.setMarketname(b.getMarketname());
				t.setTab1(c.getString(4));
				t.setTab2(c.getString(5));
				t.setUnion((byte) c.getInt(6));
				t.setAction((byte) c.getInt(7));
				t.setSubtype((byte) c.getInt(8));
				t.setAppver(c.getString(9));
				t.setType((byte) c.getInt(10));
				t.setSigns(c.getString(11));
				t.setUpdate(c.getInt(13) == 1);
				t.setDownloadtime((int) c.getLong(14));
				t.setIndex(c.getInt(15));
				t.setArea(c.getInt(17));
				t.setContent1(c.getString(18));
				t.setContent2(c.getString(19));
				t.setApppage(c.getString(20));
				t.setSite(c.getInt(21));
				b.setReportData(t);
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ContentValues toValues(AppUgradeBean b) {
		ContentValues cv = new ContentValues();
		cv.put(ID, b.getId());
		cv.put(MarketReportAppColumns.APP_TABLE_APPNAME, b.getName());
		cv.put(MarketReportAppColumns.APP_TABLE_PACKAGENAME, b.getPkname());
		cv.put(MarketReportAppColumns.APP_TABLE_MARKETNAME, b.getMarketname());
		cv.put(MarketReportAppColumns.APP_TABLE_MD5, b.getMD5());
		cv.put(MarketReportAppColumns.APP_DOWNLOAD_TIME, b.getDownloadTime());
		cv.put(MarketReportAppColumns.APP_DOWNLOAD_POSITION, b.getPosition());
		cv.put(MarketReportAppColumns.APP_DOWNLOAD_SUBCATALOG, b.getSubCatalog());
		IAppTrackingBean t = (IAppTrackingBean) b.getReportData();
		if (t != null) {
			cv.put(MarketReportAppColumns.APP_TABLE_TAB1, t.getTab1());
			cv.put(MarketReportAppColumns.APP_TABLE_TAB2, t.getTab2());
			cv.put(MarketReportAppColumns.APP_TABLE_UNION, t.getUnion());
			cv.put(MarketReportAppColumns.APP_TABLE_ACTION, t.getAction());
			cv.put(MarketReportAppColumns.APP_TABLE_TOPIC, t.getSubtype());
			cv.put(MarketReportAppColumns.APP_TABLE_APPVER, t.getAppver());
			cv.put(MarketReportAppColumns.APP_TABLE_TYPE, t.getType());
			cv.put(MarketReportAppColumns.APP_TABLE_SIGNS, t.getSigns());
			cv.put(MarketReportAppColumns.APP_TABLE_UPDATE, t.isUpdate() ? 1 : 0);
			cv.put(MarketReportAppColumns.APP_DOWNLOAD_AREA, t.getArea());
			cv.put(MarketReportAppColumns.APP_DOWNLOAD_CONTENT1, t.getContent1());
			cv.put(MarketReportAppColumns.APP_DOWNLOAD_CONTENT2, t.getContent2());
			cv.put(MarketReportAppColumns.APP_DOWNLOAD_APPPAGE, t.getApppage());
			cv.put(MarketReportAppColumns.APP_DOWNLOAD_SITE, t.getSite());
		}
		return cv;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_CREATE_TABLE);
	}
}
