package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants.MarketDownloadingAppColumns;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.DownloadInfoBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of marketdownloadingapplist, one row per download task keyed by appid.
 * States: -3 failed, -1 waiting, 0 downloading, 1 stopped, 2 downloaded, 3 installed.
 */
public class DownloadingAppDbAdapter extends DbAdapter {
	public static final String TABLENAME = MarketDownloadingAppColumns.TABLE_NAME;

	public static final int QUERY_ALL_DOWNLOADING_APP = 0;
	public static final int INIT_DOWNLOAD_APP = 1;
	public static final int UPDATE_DOWNLOAD_APP = 2;
	public static final int DEL_DOWNLOAD_APP_BY_APPID = 3;
	public static final int QUERY_DOWNLOADING_APP_BY_APPID = 4;
	public static final int UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID = 6;
	public static final int UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP = 7;
	public static final int UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS = 8;
	public static final int QUERY_INSTALLLED_APP_BY_PACKAGENAME = 10;
	public static final int UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME = 11;
	public static final int INSERT_ALL_BY_ONETIME = 12;
	public static final int DEL_INSTALLED_APP_WHEN_UNINSTALL_BY_PACKAGENAME = 13;
	public static final int DEL_DOWNLOAD_APP_BY_APPIDS = 14;
	public static final int UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS = 15;
	public static final int QUERY_DOWNLOAD_STOP_APP = 16;
	public static final int UPDATE_DOWNLOAD_APP_ALL_COLUMNS = 17;
	public static final int UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS = 18;
	public static final int UPDATE_DOWNLOAD_SIG_TO_0_BY_PACKAGENAME = 19;
	public static final int QUERY_DOWNLOAD_SUCCESS_APP = 20;
	public static final int QUERY_DOWNLOAD_BY_PACKAGENAME = 21;

	public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLENAME + "("
			+ MarketDownloadingAppColumns.APP_TABLE_APPID + " INTEGER PRIMARY KEY,"
			+ MarketDownloadingAppColumns.APP_TABLE_APPNAME + " TEXT,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_LOCALPATH + " TEXT,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_LOGOURL + " TEXT,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_DOWNLOADURL + " TEXT,"
			+ MarketDownloadingAppColumns.APP_TABLE_PACKAGENAME + " TEXT,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_SIZE + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_ALL_SIZE + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_STATE + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_ISUPGRADEAPP + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_HAVEDOWNLOADSIZE + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_TABLE_APP_PROGRESS_NUM + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_TABLE_VERSIONNAME + " TEXT,"
			+ MarketDownloadingAppColumns.APP_TABLE_VERCODE + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_TABLE_SIGNATURE + " TEXT,"
			+ MarketDownloadingAppColumns.APP_SIGNATURE_TYPE + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_MARKETNAME + " TEXT,"
			+ MarketDownloadingAppColumns.MARKETAPP_ID + " INTEGER,"
			+ MarketDownloadingAppColumns.APP_DOWNLOAD_SUCCESS_TIME + " INTEGER,"
			+ MarketDownloadingAppColumns.REQUEST_HEAD_LENGTH + " INTEGER,"
			+ MarketDownloadingAppColumns.REPORTED_BEGIN + " INTEGER)";

	private static final String STATE = MarketDownloadingAppColumns.APP_TABLE_APP_STATE;
	private static final String APPID = MarketDownloadingAppColumns.APP_TABLE_APPID;
	private static final String PKG = MarketDownloadingAppColumns.APP_TABLE_PACKAGENAME;

	@Override
	public Cursor getCursor(SQLiteDatabase db) {
		Object data = getNeedHandleData();
		String[] cols = AppCostants.AllDownloadingAppColumns_array;
		switch (getAction()) {
		case QUERY_ALL_DOWNLOADING_APP:
			return db.query(TABLENAME, cols, null, null, null, null, null);
		case QUERY_DOWNLOADING_APP_BY_APPID:
			return db.query(TABLENAME, cols, APPID + "=?", new String[] { String.valueOf(data) }, null, null, null);
		case QUERY_INSTALLLED_APP_BY_PACKAGENAME:
			return db.query(TABLENAME, cols, PKG + "=? and " + STATE + ">=2", new String[] { String.valueOf(data) }, null, null, null);
		case QUERY_DOWNLOAD_BY_PACKAGENAME:
			return db.query(TABLENAME, cols, PKG + "=?", new String[] { String.valueOf(data) }, null, null, null);
		case QUERY_DOWNLOAD_STOP_APP:
			return db.query(TABLENAME, cols, STATE + "=1", null, null, null, null);
		case QUERY_DOWNLOAD_SUCCESS_APP:
			return db.query(TABLENAME, cols, STATE + "=2", null, null, null, null);
		}
		return null;
	}

	@Override
	public Object executeQuery(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		ArrayList<IDownloadInfo> list = new ArrayList<IDownloadInfo>();
		while (cursor.moveToNext()) {
			list.add(readRow(cursor));
		}
		switch (getAction()) {
		case QUERY_DOWNLOADING_APP_BY_APPID:
		case QUERY_INSTALLLED_APP_BY_PACKAGENAME:
		case QUERY_DOWNLOAD_BY_PACKAGENAME:
			return list.isEmpty() ? null : list.get(0);
		}
		return list;
	}

	@Override
	public Object executeInsert(SQLiteDatabase db) {
		Object data = getNeedHandleData();
		switch (getAction()) {
		case INIT_DOWNLOAD_APP:
			return db.replace(TABLENAME, null, toValues((IDownloadInfo) data));
		case INSERT_ALL_BY_ONETIME:
			db.beginTransaction();
			try {
				for (Object o : (List<?>) data) {
					db.replace(TABLENAME, null, toValues((IDownloadInfo) o));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return ((List<?>) data).size();
		}
		return null;
	}

	@Override
	public Object executeUpdata(SQLiteDatabase db) {
		Object data = getNeedHandleData();
		switch (getAction()) {
		case UPDATE_DOWNLOAD_APP: {
			IDownloadInfo info = (IDownloadInfo) data;
			ContentValues cv = new ContentValues();
			cv.put(STATE, info.getDownloadstate());
			cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_HAVEDOWNLOADSIZE, info.getStartPos());
			cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_PROGRESS_NUM, info.getProgress());
			cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_ALL_SIZE, info.getAllSize());
			cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_DOWNLOADURL, info.getDownlaodurl());
			cv.put(MarketDownloadingAppColumns.APP_DOWNLOAD_SUCCESS_TIME, info.getDownloadSuccessTime());
			cv.put(MarketDownloadingAppColumns.REQUEST_HEAD_LENGTH, info.getReqHeadLen());
			cv.put(MarketDownloadingAppColumns.REPORTED_BEGIN, info.getIsSend());
			return db.update(TABLENAME, cv, APPID + "=?", new String[] { String.valueOf(info.getAppid()) });
		}
		case UPDATE_DOWNLOAD_APP_ALL_COLUMNS: {
			IDownloadInfo info = (IDownloadInfo) data;
			return db.update(TABLENAME, toValues(info), APPID + "=?", new String[] { String.valueOf(info.getAppid()) });
		}
		case UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS: {
			int n = 0;
			for (Object o : (List<?>) data) {
				IDownloadInfo info = (IDownloadInfo) o;
				n += db.update(TABLENAME, toValues(info), APPID + "=?", new String[] { String.valueOf(info.getAppid()) });
			}
			return n;
		}
		case UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID:
			return setState(db, 1, APPID + "=?", new String[] { String.valueOf(data) });
		case UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP:
			return setState(db, 1, STATE + "=0 or " + STATE + "=-1", null);
		case UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS:
		case UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS: {
			int state = getAction() == UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS ? 1 : 0;
			int n = 0;
			for (Object id : (List<?>) data) {
				n += setState(db, state, APPID + "=?", new String[] { String.valueOf(id) });
			}
			return n;
		}
		case UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME:
			return setState(db, 3, PKG + "=?", new String[] { String.valueOf(data) });
		case UPDATE_DOWNLOAD_SIG_TO_0_BY_PACKAGENAME: {
			ContentValues cv = new ContentValues();
			cv.put(MarketDownloadingAppColumns.APP_SIGNATURE_TYPE, 0);
			return db.update(TABLENAME, cv, PKG + "=?", new String[] { String.valueOf(data) });
		}
		}
		return null;
	}

	@Override
	public Object executeDelete(SQLiteDatabase db) {
		Object data = getNeedHandleData();
		switch (getAction()) {
		case DEL_DOWNLOAD_APP_BY_APPID:
			return db.delete(TABLENAME, APPID + "=?", new String[] { String.valueOf(data) });
		case DEL_INSTALLED_APP_WHEN_UNINSTALL_BY_PACKAGENAME:
			return db.delete(TABLENAME, PKG + "=? and " + STATE + "=3", new String[] { String.valueOf(data) });
		case DEL_DOWNLOAD_APP_BY_APPIDS: {
			int n = 0;
			for (Object id : (List<?>) data) {
				n += db.delete(TABLENAME, APPID + "=?", new String[] { String.valueOf(id) });
			}
			return n;
		}
		}
		return null;
	}

	@Override
	public Object executeOther(SQLiteDatabase readdb, SQLiteDatabase writedb) {
		return null;
	}

	@Override
	public Object executeDrop(SQLiteDatabase db) {
		return null;
	}

	private int setState(SQLiteDatabase db, int state, String where, String[] args) {
		ContentValues cv = new ContentValues();
		cv.put(STATE, state);
		return db.update(TABLENAME, cv, where, args);
	}

	private static ContentValues toValues(IDownloadInfo info) {
		ContentValues cv = new ContentValues();
		cv.put(APPID, info.getAppid());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_APPNAME, info.getAppname());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_LOGOURL, info.getLogoUrl());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_DOWNLOADURL, info.getDownlaodurl());
		cv.put(PKG, info.getPkname());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_SIZE, info.getFileSize());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_ALL_SIZE, info.getAllSize());
		cv.put(STATE, info.getDownloadstate());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_ISUPGRADEAPP, info.getIsupgrade());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_HAVEDOWNLOADSIZE, info.getStartPos());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_APP_PROGRESS_NUM, info.getProgress());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_VERSIONNAME, info.getVersionName());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_VERCODE, info.getVersionCode());
		cv.put(MarketDownloadingAppColumns.APP_TABLE_SIGNATURE, info.getSignatureSha1());
		cv.put(MarketDownloadingAppColumns.APP_SIGNATURE_TYPE, info.getSignatureType());
		cv.put(MarketDownloadingAppColumns.APP_MARKETNAME, info.getMarketName());
		cv.put(MarketDownloadingAppColumns.MARKETAPP_ID, info.getmMarketAppId());
		cv.put(MarketDownloadingAppColumns.APP_DOWNLOAD_SUCCESS_TIME, info.getDownloadSuccessTime());
		cv.put(MarketDownloadingAppColumns.REQUEST_HEAD_LENGTH, info.getReqHeadLen());
		cv.put(MarketDownloadingAppColumns.REPORTED_BEGIN, info.getIsSend());
		return cv;
	}

	private static IDownloadInfo readRow(Cursor c) {
		DownloadInfoBean info = new DownloadInfoBean();
		info.setAppid(c.getInt(c.getColumnIndex(APPID)));
		info.setAppname(c.getString(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_APPNAME)));
		info.setLogoUrl(c.getString(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_APP_LOGOURL)));
		info.setDownlaodurl(c.getString(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_APP_DOWNLOADURL)));
		info.setPkname(c.getString(c.getColumnIndex(PKG)));
		info.setFileSize(c.getLong(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_APP_SIZE)));
		info.setAllSize(c.getLong(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_APP_ALL_SIZE)));
		info.setDownloadstate(c.getInt(c.getColumnIndex(STATE)));
		info.setIsupgrade(c.getInt(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_APP_ISUPGRADEAPP)));
		info.setStartPos(c.getLong(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_APP_HAVEDOWNLOADSIZE)));
		info.setProgress(c.getInt(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_APP_PROGRESS_NUM)));
		info.setVersionName(c.getString(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_VERSIONNAME)));
		info.setVersionCode(c.getLong(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_VERCODE)));
		info.setSignatureSha1(c.getString(c.getColumnIndex(MarketDownloadingAppColumns.APP_TABLE_SIGNATURE)));
		info.setSignatureType(c.getInt(c.getColumnIndex(MarketDownloadingAppColumns.APP_SIGNATURE_TYPE)));
		info.setMarketName(c.getString(c.getColumnIndex(MarketDownloadingAppColumns.APP_MARKETNAME)));
		info.setmMarketAppId(c.getInt(c.getColumnIndex(MarketDownloadingAppColumns.MARKETAPP_ID)));
		info.setDownloadSuccessTime(c.getLong(c.getColumnIndex(MarketDownloadingAppColumns.APP_DOWNLOAD_SUCCESS_TIME)));
		info.setReqHeadLen(c.getLong(c.getColumnIndex(MarketDownloadingAppColumns.REQUEST_HEAD_LENGTH)));
		info.setIsSend(c.getInt(c.getColumnIndex(MarketDownloadingAppColumns.REPORTED_BEGIN)));
		return info;
	}
}
