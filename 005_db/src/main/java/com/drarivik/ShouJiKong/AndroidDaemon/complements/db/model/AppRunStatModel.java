/*
 * Keeps per-package app run statistics in an in-memory map that AppRunStatAdapter loads once when
 * the model is built. It answers queries from that map or from the adapter, and records app runs
 * into the map. handleSQL is the entry point: it dispatches on the type code, and for every type
 * other than query it hands the data to DbEngine as an asynchronous update using this model's
 * adapter. The static onCreate and onUpgrade create the three run-statistic tables and add any
 * columns that older schemas lack. The instance is a lazily created singleton, and handleSQL and
 * loadDbData are synchronized on it.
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
	private static final String TAG = "AppRunStatModel";
	private static AppRunStatModel appRunStatModel;
	private DbAdapter dbAdapter;
	/**
	 * Cache keyed by package name, loaded in the constructor and changed only by executeOther.
	 */
	private HashMap<String, IAppStat> appBeans;
	/**
	 * Data handed to the asynchronous update. handleSQL first sets it to the caller's argument,
	 * and executeOther may replace it with a detached snapshot before the update is queued.
	 */
	private Object copySqlData;

	private AppRunStatModel() {
		dbAdapter = new AppRunStatAdapter();
		mModelType = ModelType.Model_AppRunStat;
		// Runs inside the constructor, so the first getInstance call performs the database read.
		loadDbData();
	}

	public static synchronized AppRunStatModel getInstance() {
		if (appRunStatModel == null)
			appRunStatModel = new AppRunStatModel();
		return appRunStatModel;
	}

	@Override
	protected synchronized boolean loadDbData() {
		// The load uses adapter action 2 with query type 5 and no data. The result is read back
		// right away with getHandledData, because the adapter keeps it as state between the two
		// calls.
		dbAdapter.handleSQL(2, null, (short) 5);
		appBeans = (HashMap) dbAdapter.getHandledData();
		// A null result becomes an empty map, so later get and put calls need no null check.
		if (appBeans == null) {
			appBeans = new HashMap<String, IAppStat>();
		}
		return true;
	}

	@Override
	protected void saveDbData() {

	}

	@Override
	public synchronized Object handleSQL(int action, Object SQlData, short type) {
		Object object;
		copySqlData = SQlData;
		// type: 5 query, 2 delete, 3 update, 1 insert, 6 other
		if (type == 5)
			object = executeQuery(action, SQlData);
		else if (type == 2)
			object = executeDelete(action, SQlData);
		else if (type == 3)
			object = executeUpdata(action, SQlData);
		else if (type == 1)
			object = executeInsert(action, SQlData);
		else if (type == 6)
			object = executeOther(action, SQlData);
		else
			object = null;

		// Only type 5 skips the database write. Every other code, including unknown ones that
		// return null, queues an AsynUpdate. This step comes after dispatch, so a copySqlData
		// replaced by executeOther is what gets persisted.
		if (type != 5)
			DbEngine.getInstance().requestUpdate(new DbEngine.AsynUpdate(action, copySqlData, type, dbAdapter));

		return object;
	}

	private Object executeQuery(int action, Object SQlData) {
		switch (action) {
		case 2:
		case 3:
			if (SQlData == null) {
				// A null argument for action 2 or 3 returns DbEngine.copyObject of the whole cache
				// rather than the map itself.
				return DbEngine.copyObject(appBeans);
			}
			if (SQlData instanceof Integer) {
				Integer topNum = (Integer) SQlData;
				// Example: Integer 10 returns the ten most-run apps, while Integer 0 or -1 skips
				// this branch.
				if (topNum != null && topNum > 0) {
					return getTopByRunCount(topNum);
				}
			}
			// other data falls through to the adapter query 256
			break;
		case 4:
			// Action 4 is passed unchanged to the adapter as a query, and its result is returned.
			dbAdapter.handleSQL(4, SQlData, (short) 5);
			return dbAdapter.getHandledData();
		case 256:
			break;
		default:
			return null;
		}
		// Reached by action 256 and by actions 2 or 3 whose data is neither null nor a positive
		// Integer.
		dbAdapter.handleSQL(256, SQlData, (short) 5);
		return dbAdapter.getHandledData();
	}

	/**
	 * The delete, update and insert paths change nothing in memory and return null, but handleSQL
	 * still queues their data for the asynchronous update.
	 */
	public Object executeDelete(int action, Object SQlData) {
		return null;
	}

	public Object executeUpdata(int action, Object SQlData) {
		return null;
	}

	public Object executeInsert(int action, Object SQlData) {

		return null;
	}

	private Object executeOther(int action, Object sQlData) {
		switch (action) {
		case 1:
		case 5:
			if (sQlData == null)
				return null;

			// The caller's object is read through reflection, and clone turns it into a plain
			// snapshot. As a result, neither the cache nor the queued update depends on the
			// caller's object afterwards.
			IAppStat appRunInfo = new AppStatConvert(sQlData);
			appRunInfo = appRunInfo.clone();

			IAppStat bean = appBeans.get(appRunInfo.getPackageName());
			if (bean != null) {
				// Example: a bean with 3 runs and a total of 100 that receives a run of 20 becomes
				// 4 runs and a total of 120, with its run date set to now. The star and system
				// flags of an existing bean are not refreshed.
				bean.setRunTimes(bean.getRunTimes() + 1);
				bean.setTotalTime(bean.getTotalTime() + appRunInfo.getRunOneTime());
				bean.setRunDate(System.currentTimeMillis());
			} else {
				// First run of a package: the count is 1, the total equals this run's time, and
				// the first time and run date share one timestamp.
				bean = new AppStat(appRunInfo.getPackageName(), 1, appRunInfo.getRunOneTime());
				long nowTime = System.currentTimeMillis();
				bean.setRunDate(nowTime);
				bean.setFirstTime(nowTime);
				bean.setIsStarApp(appRunInfo.isStarApp());
				bean.setIsSystemApp(appRunInfo.isSystemApp());
				appBeans.put(appRunInfo.getPackageName(), bean);

			}
			// Makes handleSQL queue the snapshot instead of the caller's raw object. Actions other
			// than 1 and 5 leave copySqlData as the raw input.
			copySqlData = appRunInfo;
			break;
		}
		// Always returns null; the caller gets its effect only through the cache change and the
		// queued update.
		return null;
	}

	/**
	 * Returns up to num entries, highest run count first. Each entry is a new
	 * AppStat copy. Returns null when the map is empty or nothing is selected. Ties have no
	 * defined order because values come from HashMap iteration.
	 */
	private Object getTopByRunCount(int num) {
		if (appBeans != null && appBeans.size() >= 1) {
			// Sorting works on a separate copy of the map, so the cache itself is never reordered.
			HashMap<String, IAppStat> beanMapsSnapshot = new HashMap<String, IAppStat>(appBeans);
			Iterator<Map.Entry<String, IAppStat>> iter = beanMapsSnapshot.entrySet().iterator();
			ArrayList<IAppStat> tmpBeans = new ArrayList<IAppStat>();
			while (iter.hasNext()) {
				Map.Entry<String, IAppStat> entry = iter.next();
				tmpBeans.add(entry.getValue());
			}

			// Sorts by run count, highest first. Example: counts 5, 9 and 2 with num 2 give 9,
			// then 5.
			Collections.sort(tmpBeans, new Comparator<IAppStat>() {
				@Override
				public int compare(IAppStat lhs, IAppStat rhs) {
					if (lhs.getRunTimes() < rhs.getRunTimes())
						return 1;
					else if (lhs.getRunTimes() > rhs.getRunTimes())
						return -1;
					else
						return 0;
				}
			});

			ArrayList<IAppStat> resBeans = new ArrayList<IAppStat>();
			for (int i = 0; i < tmpBeans.size() && i < num; i++) {
				IAppStat as = tmpBeans.get(i);
				// Each copy is built from the package name, run times, total time and first time
				// only, so callers cannot change the cached beans.
				resBeans.add(new AppStat(as.getPackageName(), as.getRunTimes(), as.getTotalTime(), as.getFirstTime()));
			}
			if (resBeans.size() <= 0) {
				resBeans = null;
			}
			return resBeans;
		}
		return null;
	}

	/**
	 * Every data column in these tables is declared BLOB.
	 */
	static String statSql = "CREATE TABLE IF NOT EXISTS app_run_table"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name BLOB,"
			+ "run_times BLOB,total_time BLOB,update_time BLOB,first_time BLOB)";
	static String statDataSql = "CREATE TABLE IF NOT EXISTS app_run_data"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, package BLOB,"
			+ "run_count BLOB,run_duration BLOB,star_app BLOB,system_app BLOB,app_name BLOB,run_date BLOB)";
	static String statDaySql = "CREATE TABLE IF NOT EXISTS app_run_day"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name BLOB,"
			+ "app_name BLOB,run_times BLOB,total_time BLOB,star_app BLOB,system_app BLOB,run_date BLOB,begin_time BLOB,run_one_time BLOB,ver_code BLOB)";
	
	/**
	 * These ALTER statements run from onUpgrade only when the table lacks the column.
	 */
	static String addBeginTimeColumn = "ALTER TABLE app_run_day ADD COLUMN begin_time BLOB;";
	static String addRunOneTimeColumn = "ALTER TABLE app_run_day ADD COLUMN run_one_time BLOB;";
	static String addVerCodeColumn = "ALTER TABLE app_run_day ADD COLUMN ver_code BLOB;";
	/**
	 * Empties app_run_day; onUpgrade applies it only to databases older than version 22.
	 */
	static String clearsStatDaySql = "DELETE From app_run_day";
	static String addSystemAppColumn = "ALTER TABLE app_run_day ADD COLUMN system_app BLOB;";
	static String addStarAppColumn = "ALTER TABLE app_run_day ADD COLUMN star_app BLOB;";
	static String addUpdateTimeColumn = "ALTER TABLE app_run_table ADD COLUMN update_time BLOB;";
    static String addFirstTimeColumn = "ALTER TABLE app_run_table ADD COLUMN first_time BLOB;";
    static String addAppNameColumn = "ALTER TABLE app_run_data ADD COLUMN app_name BLOB;";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(statSql);
		db.execSQL(statDaySql);
		db.execSQL(statDataSql);
	}

	/**
	 * Steps by old version: below 12 creates app_run_table, below 15 creates app_run_day, below 22
	 * clears app_run_day, and 32 or lower creates app_run_data. The tables are created before the
	 * column checks, so each ALTER finds its table.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 12) {
			db.execSQL(statSql);
		}

		if (oldVersion < 15) {
			db.execSQL(statDaySql);
		}

		if (oldVersion < 22) {
			db.execSQL(clearsStatDaySql);
		}
		
		if(oldVersion <= 32){
			db.execSQL(statDataSql);
		}

		// CREATE TABLE IF NOT EXISTS leaves an existing older table as it is. The missing columns
		// are therefore checked and added here on every upgrade, whatever the old version.
		addStatDayTableColumns(db);
		addStatTableColumns(db);
		addDataTableColumns(db);
	}

	private static void addStatDayTableColumns(SQLiteDatabase db) {
		Map<String, Boolean> addColumnMap = getStatDayTableAddColumnMap();
		// isColumnExist receives the map with every wanted column preset to false. Any column
		// whose entry is still false afterwards gets its ALTER TABLE.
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
		if (!addColumnMap.get("star_app")) {
			db.execSQL(addStarAppColumn);
		}
		if (!addColumnMap.get("system_app")) {
			db.execSQL(addSystemAppColumn);
		}
	}

	/**
	 * These keys must match the column names that addStatDayTableColumns looks up.
	 */
	private static Map<String, Boolean> getStatDayTableAddColumnMap() {
		Map<String, Boolean> addColumns = new HashMap<String, Boolean>();
		addColumns.put("begin_time", false);
		addColumns.put("run_one_time", false);
		addColumns.put("ver_code", false);
		addColumns.put("system_app", false);
		addColumns.put("star_app", false);
		return addColumns;
	}
	
	private static void addStatTableColumns(SQLiteDatabase db) {
        Map<String, Boolean> addColumnMap = getStatTableAddColumnMap();
        isColumnExist(db, "app_run_table", addColumnMap);
        if (!addColumnMap.get("update_time")) {
            db.execSQL(addUpdateTimeColumn);
        }
        if (!addColumnMap.get("first_time")) {
            db.execSQL(addFirstTimeColumn);
        }
    }
	
    private static void addDataTableColumns(SQLiteDatabase db) {
        Map<String, Boolean> addColumnMap = getDataTableAddColumnMap();
        isColumnExist(db, "app_run_data", addColumnMap);
        if (!addColumnMap.get("app_name")) {
            db.execSQL(addAppNameColumn);
        }
    }

    private static Map<String, Boolean> getDataTableAddColumnMap() {
        Map<String, Boolean> addColumns = new HashMap<String, Boolean>();
        addColumns.put("app_name", false);
        return addColumns;
    }
	
	private static Map<String, Boolean> getStatTableAddColumnMap() {
	    Map<String, Boolean> addColumns = new HashMap<String, Boolean>();
	    addColumns.put("update_time", false);
	    addColumns.put("first_time", false);
	    return addColumns;
	}


}
