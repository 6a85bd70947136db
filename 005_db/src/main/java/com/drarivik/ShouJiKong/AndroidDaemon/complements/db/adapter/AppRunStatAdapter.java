/*
 * Handles actions on run statistics kept in three tables: app_run_table holds per-package totals,
 * app_run_day holds one row per recorded run, and app_run_data holds per-day totals through
 * AppRunDataHelper. The base class picks the entry method from the operation type, and getAction()
 * selects the case inside that method. Queries run in two steps: getCursor builds a cursor and
 * stores it in the cursor field, then executeQuery turns it into a map or a list. Writes go
 * through executeOther, which groups all the table changes for one run into a single transaction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IAppStat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Database adapter for the app run statistics tables.
 */
public class AppRunStatAdapter extends DbAdapter 
{
	public static final String TABLENAME = "app_run_table";
	public static final String DAY_TABLENAME = "app_run_day";
    public static final String TAG = "AppRunStatAdapter";

    /**
     * Actions 1 and 5 are handled in executeOther, actions 2, 3, 4 and 256 in getCursor and
     * executeQuery, and 257 in executeDelete.
     */
    public static final int UPDATE_INSERT_APPRUN_INFO = 1;
    public static final int QUERY_APPSTAT_ORDER_BY_RUN_TIMES = 2;
    public static final int QUERY_APPSTAT_ORDER_BY_TOTAL_TIME = 3;
    public static final int QUERY_APPRUN_DATA_BY_PARAM = 4; 
    public static final int UPDATE_INSERT_APPRUN_DATA = 5;

    public static final int QUERY_APPSTAT_LIMIT_APPS = 256;
    public static final int DELETE_ALL_APPSTAT_APPS = 257; 
    
    /**
     * This field is shared by getCursor, getAppStatsTimes and updateOrInseart; updateOrInseart
     * reassigns it for its own lookup and then closes it.
     */
    private Cursor cursor;
    private final AppRunDataHelper dbHelper = new AppRunDataHelper();
    
	@SuppressWarnings("unchecked")
	@Override
	public Object executeQuery(Cursor cursor) {
		Object cursos = null;
		switch (getAction()) {
        case QUERY_APPSTAT_ORDER_BY_RUN_TIMES:
            cursos = getAppStats(cursor);
            break;
        case QUERY_APPSTAT_ORDER_BY_TOTAL_TIME:
            cursos = getAppStats(cursor);
            break;
            
        case QUERY_APPRUN_DATA_BY_PARAM:
        	cursos = dbHelper.getAppRunDataByDay(cursor);
            break;
        case QUERY_APPSTAT_LIMIT_APPS:
            cursos =  getAppStatsTimes(cursor);
            break;
		}
		return cursos;
	}
	
	@SuppressWarnings("unchecked")
    @Override
    public Object executeOther(SQLiteDatabase readdb, SQLiteDatabase writedb)
    {
        switch (getAction())
        {
            // A single run changes three tables: it adds to the totals in app_run_table, inserts a
            // new row in app_run_day and updates or inserts the day's row in app_run_data.
            case UPDATE_INSERT_APPRUN_INFO:
            {
            	Object getNeedHandleData = getNeedHandleData();
            	
            	if (getNeedHandleData instanceof IAppStat)
                {
            		writedb.beginTransaction();
                    try
                    {
                    	
                    	IAppStat appRunInfo = (IAppStat)getNeedHandleData;
                    	
                    	updateOrInseart(readdb,writedb,appRunInfo);

                        inseartOneTime(readdb,writedb,appRunInfo);
                        dbHelper.updateInsertData(readdb, writedb, getNeedHandleData);
                        
                        writedb.setTransactionSuccessful();
                    }
                    catch(Exception e)
                    {
                    	Log.e(TAG, e.getMessage());
                    }
                    finally
                    {
                    	writedb.endTransaction();
                    }
                }
            } 
            break;
            // Same steps as the case above, except that no app_run_day row is inserted.
            case UPDATE_INSERT_APPRUN_DATA:
            {
            	Object getNeedHandleData = getNeedHandleData();
            	
            	if (getNeedHandleData instanceof IAppStat)
                {
            		writedb.beginTransaction();
                    try
                    {
                    	
                    	IAppStat appRunInfo = (IAppStat)getNeedHandleData;
                    	
                    	updateOrInseart(readdb,writedb,appRunInfo);
                        dbHelper.updateInsertData(readdb, writedb, getNeedHandleData);

                        writedb.setTransactionSuccessful();
                    }
                    catch(Exception e)
                    {
                    	Log.e(TAG, e.getMessage());
                    }
                    finally
                    {
                    	writedb.endTransaction();
                    }
                }
            } 
            break;
        }
        return null;
    }

    @Override
	public Object executeDelete(SQLiteDatabase db) {
		Integer deleteCount = null;
		switch (getAction()) {
		case DELETE_ALL_APPSTAT_APPS:
            deleteCount = Integer.valueOf(db.delete(DAY_TABLENAME, null, null));
            break;
		}
		return deleteCount;
	}
    

	@Override
	public Object executeUpdata(SQLiteDatabase db) {
		switch (getAction()) {
		}
		return null;
	}

	@Override
	public Object executeInsert(SQLiteDatabase db) {
		switch (getAction()) {
		}
		return null;
	}

	@Override
	public Object executeDrop(SQLiteDatabase db) {
		return null;
	}

	@Override
	public Cursor getCursor(SQLiteDatabase db) {
		Object getNeedHandleData;
		switch (getAction()) {
        case QUERY_APPSTAT_ORDER_BY_RUN_TIMES:
        {
        	getNeedHandleData = getNeedHandleData();
            String strNum = null;
            // A positive Integer becomes the LIMIT text. Anything else, including 0 or a
            // non-Integer, leaves the limit null, so every row is returned.
            if (getNeedHandleData instanceof Integer)
            {
                Integer integer = (Integer) getNeedHandleData;
                if ((integer != null) && (integer.intValue() > 0))
                {
                    strNum = "" + integer;
                }
            }
            // Rows are sorted by run_times descending before the limit applies, so a limit of 5
            // keeps the five most-run packages.
            cursor = db.query(TABLENAME, new String[] { "package_name",
                            "run_times", "total_time", "update_time",
                            "first_time" }, null, null, null, null,
                            "run_times desc", strNum);
            break;
        }
        case QUERY_APPSTAT_ORDER_BY_TOTAL_TIME:
        {
        	getNeedHandleData = getNeedHandleData();
            String strNum = null;
            if (getNeedHandleData instanceof Integer)
            {
                Integer integer = (Integer) getNeedHandleData;
                if ((integer != null) && (integer.intValue() > 0))
                {
                    strNum = " " + integer;
                }
            }
            cursor = db.query(TABLENAME, new String[] { "package_name",
                            "run_times", "total_time", "update_time",
                            "first_time" }, null, null, null, null,
                            "total_time desc", strNum);
        	break;
        }
        case QUERY_APPRUN_DATA_BY_PARAM:
        {
        	getNeedHandleData = getNeedHandleData();
        	cursor = dbHelper.getQueryAppRunDataByParamCursor(db, getNeedHandleData);
        	break;
        }
        case QUERY_APPSTAT_LIMIT_APPS:
        {
        	getNeedHandleData = getNeedHandleData();
        	String limitSQl = "";
        	// Here the limit is placed directly into the SQL text, so an empty string means no
        	// limit.
        	if (getNeedHandleData instanceof Integer) {
				Integer integer = (Integer) getNeedHandleData;
				if (integer != null && integer.intValue() > 0) {
					limitSQl = " limit " + integer;
				}
			}
        	// Rows of the apps with the largest summed total_time
        	String sql = "select package_name, app_name, ver_code, begin_time, run_one_time from app_run_day where package_name in (" +
        			"select package_name from(select package_name, sum(total_time) as all_total_time from app_run_day group by package_name order by all_total_time desc " +limitSQl+"))" +
        			" ";
        	// The limit applies to the inner list of packages, not to the outer rows. With a limit
        	// of 3, every app_run_day row of the top three packages is returned.
        	cursor = db.rawQuery(sql, null);
        	break;
        }
		}
		return cursor;
	}

	// Reads from the cursor field set by getCursor
	private Object getAppStatsTimes(Cursor queryCursor) {
		// Returns null rather than an empty list when there are no rows. begin_time and
		// run_one_time are divided by 1000 with integer division, so a stored 90500 becomes 90.
		ArrayList<IAppStat> appStats = null;
		if (cursor != null && cursor.getCount() > 0) {
			appStats = new ArrayList<IAppStat>();
			while (cursor.moveToNext()) {
				IAppStat appStat = new AppStat();
				appStat.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
				appStat.setName(cursor.getString(cursor.getColumnIndex("app_name")));
				appStat.setVerCode(cursor.getString(cursor.getColumnIndex("ver_code")));
				appStat.setBeginTime(cursor.getLong(cursor.getColumnIndex("begin_time")) / 1000);
				appStat.setRunOneTime(cursor.getLong(cursor.getColumnIndex("run_one_time"))/ 1000);
				appStats.add(appStat);
			}
		}
		return appStats;
	}
	
	/**
	 * Maps package name to its run statistics.
	 * @param cursor
	 * @return
	 */
	private HashMap<String, AppStat> getAppStats(Cursor cursor) {
		// A later row with the same package_name replaces the earlier one. update_time is stored
		// in runDate.
		HashMap<String, AppStat> appStats = null;
		if (cursor != null && cursor.getCount() > 0) {
			appStats = new HashMap<String, AppStat>();
			while (cursor.moveToNext()) {
				AppStat appStat = new AppStat();
				appStat.packageName = cursor.getString(cursor.getColumnIndex("package_name"));;
				appStat.runTimes = cursor.getInt(cursor.getColumnIndex("run_times"));
				appStat.totalTime = cursor.getLong(cursor.getColumnIndex("total_time"));
				appStat.runDate = cursor.getLong(cursor.getColumnIndex("update_time"));
                appStat.firstTime = cursor.getLong(cursor.getColumnIndex("first_time"));
				appStats.put(appStat.packageName, appStat);
			}
		}
		return appStats;
	}
	
	/**
	 * Lists the run statistics in cursor order.
	 * @param cursor
	 * @return
	 */
	private ArrayList<AppStat> getAppStatsList(Cursor cursor) {
		// Unlike getAppStats, this keeps cursor order and duplicate packages, and it leaves
		// runDate unset.
		ArrayList<AppStat> appStats = null;
		if (cursor != null && cursor.getCount() > 0) {
			appStats = new ArrayList<AppStat>();
			while (cursor.moveToNext()) {
				AppStat appStat = new AppStat();
				appStat.packageName = cursor.getString(cursor.getColumnIndex("package_name"));;
				appStat.runTimes = cursor.getInt(cursor.getColumnIndex("run_times"));
				appStat.totalTime = cursor.getLong(cursor.getColumnIndex("total_time"));
                appStat.firstTime = cursor.getLong(cursor.getColumnIndex("first_time"));
				appStats.add(appStat);
			}
		}
		return appStats;
	}
    
	/**
	 * Adds the run to the package's totals, or inserts a first row for it.
	 * @param readdb
	 * @param writedb
	 * @param appRunInfo
	 */
	private void updateOrInseart(SQLiteDatabase readdb,SQLiteDatabase writedb,IAppStat appRunInfo)
    {
		// Does nothing for a null input or an empty package name.
		if (appRunInfo != null && !TextUtils.isEmpty(appRunInfo.getPackageName())) {
			int run_times = 0;
			long total_time = 0;
			cursor = readdb.query(TABLENAME, new String[] { "run_times","total_time" },"package_name=?",new String[]{appRunInfo.getPackageName()} , null, null, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				run_times = cursor.getInt(cursor.getColumnIndex("run_times"));;
				total_time = cursor.getLong(cursor.getColumnIndex("total_time"));
			}
			if (null != cursor){
				cursor.close();
			}
			ContentValues values = new ContentValues();
			// A stored run_times of 0 is treated like a missing row, so the insert branch runs.
			// For an existing row, the count grows by getRunTimes and the time by getRunOneTime: 4
			// runs and 200 plus 1 and 50 give 5 and 250, and first_time is left unchanged.
			if (run_times > 0) {
				int nAddCount = appRunInfo.getRunTimes();
				values.put("run_times", Integer.valueOf(run_times+nAddCount));
                values.put("total_time", Long.valueOf(total_time + appRunInfo.getRunOneTime()));
                values.put("update_time", Long.valueOf(appRunInfo.getRunDate()));
                writedb.update(TABLENAME, values, "package_name=?", new String[]{appRunInfo.getPackageName()});
			}else {
                values.clear();
                values.put("package_name", appRunInfo.getPackageName());
				values.put("run_times", Integer.valueOf(1));
                values.put("total_time", Long.valueOf(appRunInfo.getRunOneTime()));
                values.put("update_time", Long.valueOf(appRunInfo.getRunDate()));
                values.put("first_time", Long.valueOf(appRunInfo.getRunDate()));
                writedb.insert(TABLENAME, "", values);
			}
		}
    }
	
	/**
	 * Records a single run in the day table.
	 * @param readdb
	 * @param writedb
	 * @param appRunInfo
	 */
	private void inseartOneTime(SQLiteDatabase readdb,SQLiteDatabase writedb,IAppStat appRunInfo){
		// Always inserts and never updates, so every call adds one app_run_day row. Nothing
		// happens for a null input or an empty package name.
		if (appRunInfo != null && !TextUtils.isEmpty(appRunInfo.getPackageName())) {
			ContentValues values = new ContentValues();
			values.put("package_name", appRunInfo.getPackageName());
			values.put("app_name", appRunInfo.getName());
			values.put("begin_time", Long.valueOf(appRunInfo.getBeginTime()));
			values.put("run_one_time", Long.valueOf(appRunInfo.getRunOneTime()));
			values.put("ver_code", appRunInfo.getVerCode());
			values.put("system_app", Integer.valueOf(appRunInfo.isSystemApp()));
			values.put("star_app", Integer.valueOf(appRunInfo.isStarApp()));
            writedb.insert(DAY_TABLENAME, "", values);
		}
	}
}
