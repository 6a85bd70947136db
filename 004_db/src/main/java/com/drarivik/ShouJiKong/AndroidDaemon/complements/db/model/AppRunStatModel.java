/*
 * Singleton that keeps app run statistics in a map keyed by package name, loaded from the database
 * through AppRunStatAdapter when the instance is created. handleSQL sends each request by its type
 * code to a query, delete, update, insert or "other" handler. Every non-query type is then queued
 * on DbEngine as an AsynUpdate carrying copySqlData, so writes reach the database asynchronously
 * after the map has changed. Only type 6 with action 1 changes the map, by adding one run to an
 * existing entry or creating a new one. The static onCreate and onUpgrade methods create the two
 * tables and add the columns that older schemas lack.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DbEngine;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.AppRunStatAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DbAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppStatConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IAppStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppRunStatModel extends IDatabaseModel {

	@SuppressWarnings("unused")
	private static final String TAG = "AppRunStatModel";
	private static AppRunStatModel appRunStatModel;

	/**
	 * Every data column is declared BLOB, so SQLite stores each value with whatever type the
	 * adapter binds.
	 */
	static String statSql = "CREATE TABLE IF NOT EXISTS app_run_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name BLOB,run_times BLOB,total_time BLOB,update_time BLOB,first_time BLOB)";
	static String statDaySql = "CREATE TABLE IF NOT EXISTS app_run_day(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name BLOB,app_name BLOB,run_times BLOB,total_time BLOB,run_date BLOB,begin_time BLOB,run_one_time BLOB,ver_code BLOB)";

	/**
	 * These ALTER statements run only from onUpgrade, and only when the column check reports that
	 * the column is absent.
	 */
	static String addBeginTimeColumn = "ALTER TABLE app_run_day ADD COLUMN begin_time BLOB;";// 引用记录开始时间
	static String addRunOneTimeColumn = "ALTER TABLE app_run_day ADD COLUMN run_one_time BLOB;";// 单次启动时长
	static String addVerCodeColumn = "ALTER TABLE app_run_day ADD COLUMN ver_code BLOB;";// 版本号

	static String clearsStatDaySql = "DELETE From app_run_day";// 清空app_run_day
	static String addUpdateTimeColumn = "ALTER TABLE app_run_table ADD COLUMN update_time BLOB;";// 更新时间
	static String addFirstTimeColumn = "ALTER TABLE app_run_table ADD COLUMN first_time BLOB;";// 首次时间

	/**
	 * Keys are package names. loadDbData replaces a null result with an empty map, so the handlers
	 * can call get and put without a null check.
	 */
	private HashMap<String, IAppStat> appBeans;
	/**
	 * Payload that handleSQL passes to the queued AsynUpdate. executeOther replaces it with a
	 * detached clone before it is queued.
	 */
	private Object copySqlData;
	private DbAdapter dbAdapter = new AppRunStatAdapter();

	/**
	 * Loading here means the first getInstance call returns a model whose map is already filled.
	 */
	private AppRunStatModel() {
		super();
		mModelType = IDBModel.ModelType.Model_AppRunStat;
		this.loadDbData();
	}

	public static synchronized AppRunStatModel getInstance() {
		if (appRunStatModel == null) {
			appRunStatModel = new AppRunStatModel();
		}
		return appRunStatModel;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected synchronized boolean loadDbData() {
		// Query code 2 with type 5 asks the adapter to read the stored statistics, which are then
		// collected through getHandledData.
		dbAdapter.handleSQL(2, null, (short) 5);
		appBeans = (HashMap<String, IAppStat>) dbAdapter.getHandledData();
		if (this.appBeans == null)
			this.appBeans = new HashMap<String, IAppStat>();
		return true;
	}

	@Override
	protected void saveDbData() {

	}

	@Override
	public synchronized Object handleSQL(int sql, Object SQlData, short type) {
		Object obj = null;
		// Stored before dispatch so that a handler can replace it before the AsynUpdate below
		// picks it up.
		copySqlData = SQlData;
		if (type == 5) {
			obj = this.executeQuery(sql, SQlData);
		} else if (type == 2) {
			obj = this.executeDelete(sql, SQlData);
		} else if (type == 3) {
			obj = this.executeUpdata(sql, SQlData);
		} else if (type == 1) {
			obj = this.executeInsert(sql, SQlData);
		} else if (type == 6) {
			obj = this.executeOther(sql, SQlData);
		}

		// Type 5 is read-only. Every other type queues a write even when its handler did nothing,
		// as the delete, update and insert handlers do.
		if (type != 5) {
			DbEngine.getInstance().requestUpdate(
					new DbEngine.AsynUpdate(sql, this.copySqlData, type, this.dbAdapter));
		}
		return obj;
	}

	private Object executeQuery(int sql, Object SQlData) {
		Object result = null;
		// For codes 2 and 3, a positive Integer N returns the top N apps by run count, and null
		// returns a copy of the whole map. An Integer of 0 or less, or any other non-null payload,
		// drops into the adapter query of case 256.
		switch (sql) {
		case 2:
		case 3:
			if (SQlData != null) {
				if (SQlData instanceof Integer) {
					Integer tTop = (Integer) SQlData;
					if (tTop != null && tTop > 0) {
						return this.getTopByRunCount(tTop);
					}
				}
			} else
				return DbEngine.copyObject(appBeans);
			// other non-null data falls through to the database query
		case 256:
			dbAdapter.handleSQL(256, SQlData, (short) 5);
			result = dbAdapter.getHandledData();
			break;
		default:
			break;
		}
		return result;
	}

	public Object executeDelete(int sql, Object SQlData) {

		return null;
	}

	public Object executeUpdata(int sql, Object SQlData) {

		return null;
	}

	public Object executeInsert(int sql, Object SQlData) {

		return null;
	}

	private Object executeOther(int sql, Object sQlData) {
		Object reuslt = null;
		switch (sql) {
		case 1:
			// 扩展的action，统计程序运行信息
			if (sQlData != null) {
				// The payload is wrapped and then cloned so that the cached entry and the queued
				// write do not depend on the caller's object.
				IAppStat rInfo = new AppStatConvert(sQlData);
				IAppStat rInfoClone = rInfo.clone();
				IAppStat statInfo = appBeans.get(rInfoClone.getPackageName());
				if (statInfo != null) {
					// Example: an existing entry with 3 runs and total time 100, plus a run of 20,
					// becomes 4 runs and total time 120, and the run date is set to now.
					statInfo.setRunTimes(statInfo.getRunTimes() + 1);
					statInfo.setTotalTime(statInfo.getTotalTime()
							+ rInfoClone.getRunOneTime());
					statInfo.setRunDate(System.currentTimeMillis());
				} else {
					// A first run starts at one run, with that run's length as the total. The run
					// date and first time get the same timestamp.
					statInfo = new AppStat(rInfoClone.getPackageName(), 1,
							rInfoClone.getRunOneTime());
					long currTime = System.currentTimeMillis();
					statInfo.setRunDate(currTime);
					statInfo.setFirstTime(currTime);

					appBeans.put(rInfoClone.getPackageName(), statInfo);
				}
				// The async update queued by handleSQL receives this clone, not the raw payload.
				this.copySqlData = rInfoClone;
			}
			break;

		default:
			break;
		}
		return reuslt;
	}

	// tTop设定返回个数
	private Object getTopByRunCount(int tTop) {
		// Returns null rather than an empty list when no statistics are loaded.
		if (appBeans == null || appBeans.size() < 1)
			return null;
		// 取快照
		HashMap<String, IAppStat> beanMapsSnapshot = new HashMap<String, IAppStat>(
				appBeans);
		Iterator<Map.Entry<String, IAppStat>> iter = beanMapsSnapshot.entrySet()
				.iterator();
		ArrayList<IAppStat> tmpBeans = new ArrayList<IAppStat>();
		while (iter.hasNext()) {
			Map.Entry<String, IAppStat> entry = iter.next();
			tmpBeans.add(entry.getValue());
		}
		// Sorts in descending order of run count. Because Collections.sort is stable, ties keep
		// the map's iteration order, which is unspecified.
		Collections.sort(tmpBeans, new Comparator<IAppStat>() {
			public int compare(IAppStat lhs, IAppStat rhs) {
				int i = 0;
				if (lhs.getRunTimes() < rhs.getRunTimes())
					i = 1;
				else if (lhs.getRunTimes() > rhs.getRunTimes())
					i = -1;
				return i;
			}
		});

		ArrayList<IAppStat> resBeans = new ArrayList<IAppStat>();
		// Example: run counts 5, 9 and 2 with N = 2 give the entries with 9 and then 5. Each
		// result is a new AppStat, so callers cannot change the cached entries through it.
		for (int i = 0; i < tmpBeans.size() && i < tTop; i++) {
			IAppStat as = tmpBeans.get(i);
			resBeans.add(new AppStat(as.getPackageName(), as.getRunTimes(), as
					.getTotalTime(), as.getFirstTime()));
		}

		if (resBeans.size() <= 0)
			resBeans = null;

		return resBeans;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(statSql);
		db.execSQL(statDaySql);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// The version checks are cumulative. CREATE IF NOT EXISTS makes re-running them harmless,
		// and an upgrade from a version below 22 also deletes every row of app_run_day.
		if (oldVersion < 12) {
			db.execSQL(statSql);
		}
		if (oldVersion < 15) {
			db.execSQL(statDaySql);
		}
		if (oldVersion < 22) {
			db.execSQL(clearsStatDaySql);// 强制清空app_run_day
		}
		// The column additions run on every upgrade, whatever the old version, and are guarded by
		// a check of which columns already exist.
		addStatDayTableColumns(db);// 添加app_run_day列
		addStatTableColumns(db);// 添加app_run_table列
	}

	/**
	 * app_run_day表添加字段<br>
	 * begin_time<br>
	 * run_one_time<br>
	 * ver_code<br>
	 * 
	 * @param db
	 */
	private static void addStatDayTableColumns(SQLiteDatabase db) {
		Map<String, Boolean> addColumnMap = getStatDayTableAddColumnMap();
		// The flags are read back after this call, so any column it leaves marked false gets an
		// ALTER TABLE. Tables created by the current statDaySql already have all three columns.
		isColumnExist(db, "app_run_day", addColumnMap);
		if (!addColumnMap.get("begin_time")) {
			db.execSQL(addBeginTimeColumn);
		}
		if (!addColumnMap.get("run_one_time")) {
			db.execSQL(addRunOneTimeColumn);
		}
		if (!addColumnMap.get("ver_code")) {
			db.execSQL(addVerCodeColumn);
		}
	}

	private static Map<String, Boolean> getStatDayTableAddColumnMap() {
		// Each flag starts false, meaning the column has not been seen. Every key read by
		// addStatDayTableColumns is put here, so unboxing the flag cannot hit a null.
		Map<String, Boolean> addColumns = new HashMap<String, Boolean>();
		addColumns.put("begin_time", false);
		addColumns.put("run_one_time", false);
		addColumns.put("ver_code", false);
		return addColumns;
	}

	/**
	 * app_run_table表添加字段<br>
	 * update_time<br>
	 * first_time<br>
	 * 
	 * @param db
	 */
	private static void addStatTableColumns(SQLiteDatabase db) {
		Map<String, Boolean> addColumnMap = getStatTableAddColumnMap();
		// Same check as for app_run_day, covering the two later app_run_table columns.
		isColumnExist(db, "app_run_table", addColumnMap);
		if (!addColumnMap.get("update_time")) {
			db.execSQL(addUpdateTimeColumn);
		}
		if (!addColumnMap.get("first_time")) {
			db.execSQL(addFirstTimeColumn);
		}
	}

	private static Map<String, Boolean> getStatTableAddColumnMap() {
		Map<String, Boolean> addColumns = new HashMap<String, Boolean>();
		addColumns.put("update_time", false);
		addColumns.put("first_time", false);
		return addColumns;
	}
}
