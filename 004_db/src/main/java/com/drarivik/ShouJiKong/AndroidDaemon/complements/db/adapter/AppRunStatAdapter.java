/*
 * Records and reads per-app usage statistics in two SQLite tables: a per-run log (DAY_TABLENAME)
 * and one aggregate row per package (TABLENAME). The value of getAction() picks the work in each
 * override. For UPDATE_INSERT_APPRUN_INFO, executeOther first bumps the aggregate row and then
 * appends a log row. Query actions build a cursor in getCursor, which executeQuery turns into a
 * list or a map. DELETE_ALL_APPSTAT_APPS empties the log table. The cursor field is written by
 * getCursor and updateOrInseart, so each of these calls replaces the cursor stored by the previous
 * one.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IAppStat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 应用使用信息的搜索
 * 
 */
public class AppRunStatAdapter extends DbAdapter {

	public static final String DAY_TABLENAME = "app_run_day";
	public static final String TABLENAME = "app_run_table";
	private static final String TAG = AppRunStatAdapter.class.getSimpleName();

	/**
	 * Holds the last cursor from getCursor or updateOrInseart; getAppStatsTimes iterates this
	 * field, so it only sees rows after getCursor has run for QUERY_APPSTAT_LIMIT_APPS.
	 */
	private Cursor cursor;

	/**
	 * 应用使用信息新增或者更新标识符
	 */
	public static final int UPDATE_INSERT_APPRUN_INFO = 1;
	/**
	 * 限定查询返回的应用记录<br>
	 * 
	 * int limit<br>
	 * 
	 * 正整数表示：返回的应用个数,小于等于0表示没有限制<br>
	 * 
	 * 返回值<br>
	 * 
	 * ArrayList<IAppStat><br>
	 * 
	 * IAppStat：一条使用记录，只是开始时间和运行时长
	 */
	public static final int QUERY_APPSTAT_LIMIT_APPS = 256;
	/**
	 * 通过run_times降序返回使用记录 <br>
	 * 
	 * int limit<br>
	 * 
	 * 正整数表示：返回的记录条数,小于等于0表示没有限制<br>
	 * 
	 * 返回值<br>
	 * 
	 * HashMap<String, AppStat><br>
	 * 
	 * String:包名<br>
	 * AppStat：对应这个包名的使用信息
	 */
	public static final int QUERY_APPSTAT_ORDER_BY_RUN_TIMES = 2;
	/**
	 * 通过total_time降序返回使用记录 <br>
	 * 
	 * int limit<br>
	 * 
	 * 正整数表示：返回的记录条数,小于等于0表示没有限制<br>
	 * 
	 * 返回值<br>
	 * 
	 * HashMap<String, AppStat><br>
	 * 
	 * String:包名<br>
	 * AppStat：对应这个包名的使用信息
	 */
	public static final int QUERY_APPSTAT_ORDER_BY_TOTAL_TIME = 3;

	/**
	 * 删除所有的应用使用信息记录
	 */
	public static final int DELETE_ALL_APPSTAT_APPS = 257;

	@Override
	public Cursor getCursor(SQLiteDatabase readDatabase) {
		switch (getAction()) {
		case UPDATE_INSERT_APPRUN_INFO:

			break;
		case QUERY_APPSTAT_LIMIT_APPS: {
			// Stays empty unless the data is a positive Integer, in which case the SQL gets no
			// LIMIT and every package qualifies.
			String limit = "";
			Object obj = getNeedHandleData();
			if (obj instanceof Integer) {
				Integer m = (Integer) obj;
				if (m != null && m > 0)
					limit = " limit " + m;
			}
			// The limit sits inside the subquery, so it caps the number of packages rather than
			// rows: with limit 3 and ten log rows per top package, 30 rows come back. Packages
			// rank by the sum of total_time across their log rows, highest first.
			String sql = "select "
					+ "package_name, app_name, ver_code, begin_time, run_one_time "
					+ " from " + DAY_TABLENAME
					+ " where package_name in (select package_name from"
					+ "(select package_name, sum(total_time) as all_total_time from "
					+ DAY_TABLENAME
					+ " group by package_name order by all_total_time desc "
					+ limit + ")) ";
			cursor = readDatabase.rawQuery(sql, null);
			break;
		}
		case QUERY_APPSTAT_ORDER_BY_RUN_TIMES: {
			// A null limit makes query() add no LIMIT clause; non-Integer data or a value of 0 or
			// below leaves it null.
			String limit = null;
			Object obj1 = getNeedHandleData();
			if (obj1 instanceof Integer) {
				Integer m = (Integer) obj1;
				if (m != null && m > 0)
					limit = "" + m;
			}
			cursor = readDatabase.query(TABLENAME, new String[] {
					"package_name", "run_times", "total_time",
					"update_time", "first_time" }, null, null, null, null,
					"run_times desc", limit);
			break;
		}
		case QUERY_APPSTAT_ORDER_BY_TOTAL_TIME: {
			String limit = null;
			Object obj1 = getNeedHandleData();
			if (obj1 instanceof Integer) {
				Integer m = (Integer) obj1;
				if (m != null && m > 0)
					limit = " " + m;
			}
			cursor = readDatabase.query(TABLENAME, new String[] {
					"package_name", "run_times", "total_time",
					"update_time", "first_time" }, null, null, null, null,
					"total_time desc", limit);
			break;
		}
		}
		return cursor;
	}

	@Override
	public Object executeQuery(Cursor cursor) {
		// Stays null for actions that have no query handling.
		Object queryData = null;
		switch (getAction()) {
		case UPDATE_INSERT_APPRUN_INFO:
			break;
		case QUERY_APPSTAT_LIMIT_APPS:
			queryData = getAppStatsTimes(cursor);
			break;
		case QUERY_APPSTAT_ORDER_BY_RUN_TIMES:
		case QUERY_APPSTAT_ORDER_BY_TOTAL_TIME:
			queryData = getAppStats(cursor);
			break;
		default:
			break;
		}
		return queryData;
	}

	// Reads the cursor kept by getCursor, not the one passed in
	private Object getAppStatsTimes(Cursor queryCursor) {
		ArrayList<IAppStat> appStats = null;
		// Returns null, not an empty list, when there are no rows. Both times are divided by 1000
		// with integer division: a stored 90500 becomes 90.
		if (cursor != null && cursor.getCount() > 0) {
			appStats = new ArrayList<IAppStat>();
			while (cursor.moveToNext()) {
				IAppStat appStat = new AppStat();
				appStat.setPackageName(cursor.getString(cursor
						.getColumnIndex("package_name")));
				appStat.setName(cursor.getString(cursor.getColumnIndex("app_name")));
				appStat.setVerCode(cursor.getString(cursor
						.getColumnIndex("ver_code")));
				appStat.setBeginTime(cursor.getLong(cursor
						.getColumnIndex("begin_time")) / 1000);
				appStat.setRunOneTime(cursor.getLong(cursor
						.getColumnIndex("run_one_time")) / 1000);
				appStats.add(appStat);
			}
		}
		return appStats;

	}

	/**
	 * Keyed by package_name, so a later row with the same package replaces an earlier one. HashMap
	 * iteration does not keep the run_times or total_time descending order from the SQL.
	 */
	private HashMap<String, AppStat> getAppStats(Cursor cursor) {
		HashMap<String, AppStat> appStats = null;
		if (cursor != null && cursor.getCount() > 0) {
			appStats = new HashMap<String, AppStat>();
			while (cursor.moveToNext()) {
				AppStat appStat = new AppStat();
				appStat.packageName = cursor.getString(cursor
						.getColumnIndex("package_name"));
				appStat.runTimes = cursor.getInt(cursor.getColumnIndex("run_times"));
				appStat.totalTime = cursor.getLong(cursor
						.getColumnIndex("total_time"));
				appStat.runDate = cursor.getLong(cursor.getColumnIndex("update_time"));
				appStat.firstTime = cursor.getLong(cursor
						.getColumnIndex("first_time"));
				appStats.put(appStat.packageName, appStat);
			}
		}
		return appStats;

	}

	private ArrayList<AppStat> getAppStatsList(Cursor cursor) {
		ArrayList<AppStat> appStats = null;
		if (cursor != null && cursor.getCount() > 0) {
			appStats = new ArrayList<AppStat>();
			while (cursor.moveToNext()) {
				AppStat appStat = new AppStat();
				appStat.packageName = cursor.getString(cursor
						.getColumnIndex("package_name"));
				appStat.runTimes = cursor.getInt(cursor.getColumnIndex("run_times"));
				appStat.totalTime = cursor.getLong(cursor
						.getColumnIndex("total_time"));
				appStat.firstTime = cursor.getLong(cursor
						.getColumnIndex("first_time"));
				appStats.add(appStat);
			}
		}
		return appStats;

	}

	@Override
	public Object executeDelete(SQLiteDatabase writeDatabase) {
		Object count = null;
		switch (getAction()) {
		case UPDATE_INSERT_APPRUN_INFO:
			break;
		case DELETE_ALL_APPSTAT_APPS: {
			// A null where clause removes every log row. The count comes back boxed as an Integer,
			// and the aggregate table is left as it was.
			count = writeDatabase.delete(DAY_TABLENAME, null, null);
			break;
		}
		default:
			break;
		}
		return count;
	}

	@Override
	public Object executeUpdata(SQLiteDatabase writeDatabase) {
		// No update work is done for any action; null is always returned.
		switch (getAction()) {
		case UPDATE_INSERT_APPRUN_INFO:
			break;
		}
		return null;
	}

	@Override
	public Object executeInsert(SQLiteDatabase WriteBatabase) {
		// No insert work is done here; recording goes through executeOther.
		switch (getAction()) {
		case UPDATE_INSERT_APPRUN_INFO:
			break;
		}
		return null;
	}

	@Override
	public Object executeDrop(SQLiteDatabase WriteBatabase) {
		return null;
	}

	@Override
	public Object executeOther(SQLiteDatabase readDatabase,
			SQLiteDatabase WriteBatabase) {
		switch (getAction()) {
		case UPDATE_INSERT_APPRUN_INFO:
			// Only IAppStat data is recorded; any other data type is ignored. The aggregate row is
			// updated before the log row is added.
			Object obj = getNeedHandleData();
			if (obj instanceof IAppStat) {
				IAppStat appRunInfo = (IAppStat) obj;
				updateOrInseart(readDatabase, WriteBatabase, appRunInfo);
				inseartOneTime(readDatabase, WriteBatabase, appRunInfo);
			}
			break;
		}
		return null;
	}

	private void updateOrInseart(SQLiteDatabase readDatabase,
			SQLiteDatabase WriteBatabase, IAppStat appRunInfo) {
		// Records with no package name are skipped.
		if (appRunInfo == null
				|| TextUtils.isEmpty(appRunInfo.getPackageName()))
			return;
		int run_times = 0;
		long total_time = 0;
		cursor = readDatabase.query(TABLENAME, new String[] { "run_times",
				"total_time" }, "package_name=?",
				new String[] { appRunInfo.getPackageName() }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				run_times = cursor
						.getInt(cursor.getColumnIndex("run_times"));
				total_time = cursor.getLong(cursor
						.getColumnIndex("total_time"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		ContentValues contentValues = new ContentValues();
		// A row counts as existing only when run_times > 0, so a stored row with run_times 0 takes
		// the insert branch. Example: run_times 4, total_time 1000 and a run of 250 give 5 and
		// 1250, and first_time keeps its value.
		if (run_times > 0) {
			contentValues.put("run_times", (run_times + 1));
			contentValues.put("total_time",
					(total_time + appRunInfo.getRunOneTime()));
			contentValues.put("update_time", appRunInfo.getRunDate());
			WriteBatabase.update(TABLENAME, contentValues, "package_name=?",
					new String[] { appRunInfo.getPackageName() });
		} else {
			contentValues.clear();
			contentValues.put("package_name", appRunInfo.getPackageName());
			contentValues.put("run_times", 1);
			contentValues.put("total_time", appRunInfo.getRunOneTime());
			contentValues.put("update_time", appRunInfo.getRunDate());
			// On the first run, first_time and update_time both take the run date.
			contentValues.put("first_time", appRunInfo.getRunDate());
			WriteBatabase.insert(TABLENAME, "", contentValues);
		}
	}

	private void inseartOneTime(SQLiteDatabase readDatabase,
			SQLiteDatabase WriteBatabase, IAppStat appStat) {
		// Adds one log row per call, with the times stored undivided; getAppStatsTimes divides
		// them by 1000 when it reads them back.
		if (appStat == null || TextUtils.isEmpty(appStat.getPackageName()))
			return;
		ContentValues values = new ContentValues();
		values.put("package_name", appStat.getPackageName());
		values.put("app_name", appStat.getName());
		values.put("begin_time", appStat.getBeginTime());
		values.put("run_one_time", appStat.getRunOneTime());
		values.put("ver_code", appStat.getVerCode());
		WriteBatabase.insert(DAY_TABLENAME, "", values);
	}
}
