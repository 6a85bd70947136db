/*
 * Keeps one row per package and run_date in app_run_data, and offers three operations on it: a
 * date-range query, a read-then-write that adds a run to that day's row or inserts a new row, and
 * a converter that groups query rows by date and then by package. Each input object is wrapped in
 * AppRunDataQueryConvert or AppStatConvert before use. updateInsertData works on a clone of the
 * converted object, fills it with the new totals and returns it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppRunDataQueryConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppStatConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IAppRunDataQuery;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IAppStat;

import java.util.HashMap;

public class AppRunDataHelper
{
	private static final String TAG = "AppRunDataHelper";

	/**
	 * Both date bounds are inclusive and are written into the SQL as numbers. The returned cursor
	 * stays open, so the caller must read it and close it.
	 */
	public Cursor getQueryAppRunDataByParamCursor(SQLiteDatabase db, Object getNeedHandleData)
    {
		IAppRunDataQuery data = new AppRunDataQueryConvert(getNeedHandleData);
        long startDate = data.getStartDate();
        long endDate = data.getEndDate();
        String strCon1 = " run_date>="+startDate;
        String strCon2 = " and run_date<="+endDate;
		Cursor c = db.rawQuery("select package,run_count,run_duration,system_app,star_app,run_date,app_name from app_run_data"
        		+" where"+strCon1 + strCon2,null);
        
    	return c;
    }

	/**
	 * Reads the stored run_count and run_duration for the package on data.getDate(), then updates
	 * or inserts through writedb. Example: a stored row of 3 runs and 120 duration, plus an
	 * incoming 1 run with a single-run time of 30, leaves 4 and 150 both in the row and in the
	 * returned object.
	 */
	public Object updateInsertData(SQLiteDatabase readdb, SQLiteDatabase writedb, Object getNeedHandleData)
    {
		IAppStat appStat = new AppStatConvert(getNeedHandleData);
		AppStat data = ((AppStat) appStat.clone());

        int nCount = 0;
        int nDuration = 0;
        boolean bIsQueryEmpty = true;
        
        String strStatistics = "run_count,run_duration";
        
        String strCOn1 = "where run_date="+data.getDate() + " and package=?";
        
        Cursor cursor = readdb.rawQuery("select "+strStatistics+" from app_run_data "+strCOn1,
                new String[]{String.valueOf(data.getPackageName())});
        // Only the first matching row is read. When no row exists, both counters stay at 0 and the
        // insert branch is taken.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
        	 bIsQueryEmpty = false;
        	 nCount = cursor.getInt(cursor.getColumnIndex("run_count"));
             nDuration = cursor.getInt(cursor.getColumnIndex("run_duration"));
        }
        if( null != cursor)
        {
        	// The read cursor is closed on both paths before any write happens.
        	cursor.close();
        }
        
        if(!bIsQueryEmpty)
        {
        	// Accumulate onto the existing row for this package and day
        	int nAddCount = data.getRunTimes();
            long nAddDuration = data.getRunOneTime();
            
            // The two totals come from different fields: the added duration is the single-run
            // time, while the added count is getRunTimes.
            data.setTotalTime(nDuration + nAddDuration);
            data.setRunTimes(nCount + nAddCount);
            
            updateData(writedb, data);
        }
        else
        {
        	insertData(writedb, data);
        }
        
        return data;
    }


	/**
	 * A new row always starts at run_count 1, whatever getRunTimes holds, with run_duration set to
	 * the single-run time. The row id returned by insert is ignored by updateInsertData.
	 */
	private long insertData(SQLiteDatabase writedb, IAppStat data)
    {
        ContentValues values = new ContentValues();

        values.put("package", data.getPackageName());
        values.put("run_count", Integer.valueOf(1));
        values.put("run_duration", Long.valueOf(data.getRunOneTime()));
        values.put("run_date", Long.valueOf(data.getDate()));
        values.put("star_app", Integer.valueOf(data.isStarApp()));
        values.put("system_app", Integer.valueOf(data.isSystemApp()));
        values.put("app_name", data.getName());

        return writedb.insert("app_run_data", "", values);
    }


	/**
	 * Overwrites the count and duration with the totals already summed in updateInsertData. The
	 * date is written into the SQL, and the package is bound as the only argument.
	 */
	private void updateData(SQLiteDatabase writedb, IAppStat data)
    {
		long lDuration = data.getTotalTime();
		long lDate = data.getDate();
		int nCount = data.getRunTimes();
		String strPkg = data.getPackageName();
		
		String str1 = " set run_count="+nCount;
		String str2 = " ,run_duration="+lDuration;
		String str3 = " WHERE run_date="+lDate+" and package=?" ;
		writedb.execSQL("UPDATE app_run_data"+str1+str2+str3, new Object[]{String.valueOf(strPkg)});
    }

	/**
	 * Returns null rather than an empty map when the cursor is null or has no rows. Rows are
	 * grouped as date, then package, then AppStat, so a later row with the same date and package
	 * replaces the earlier one. The cursor is read from its current position and is not closed
	 * here.
	 */
	public Object getAppRunDataByDay(Cursor cursor)
    {
		HashMap<Long,HashMap<String, AppStat>> objData = null;
		if(cursor != null && cursor.getCount() > 0)
		{
			HashMap<String, AppStat> objAppStat = null;
			objData = new HashMap<Long,HashMap<String,AppStat>>();
			AppStat data = null;
			while(cursor.moveToNext())
			{
				String strPkg = cursor.getString(cursor.getColumnIndex("package"));
				Long lDate = Long.valueOf(cursor.getLong(cursor.getColumnIndex("run_date")));
				
				data = new AppStat();
				data.setRunTimes(cursor.getInt(cursor.getColumnIndex("run_count")));
				data.setTotalTime(cursor.getInt(cursor.getColumnIndex("run_duration")));
				data.setIsStarApp(cursor.getInt(cursor.getColumnIndex("star_app")));
                data.setIsSystemApp(cursor.getInt(cursor.getColumnIndex("system_app")));
                data.setName(cursor.getString(cursor.getColumnIndex("app_name")));
                data.setPackageName(strPkg);
                data.setDate(lDate.longValue());

                // The inner map for a date is created on that date's first row and reused for the
                // rows that follow.
                objAppStat = objData.get(lDate);
                if (objAppStat == null)
                {
                	objAppStat = new HashMap<String, AppStat>();
                	objData.put(lDate, objAppStat);
                }

                objAppStat.put(strPkg, data);
			}
		}
		
		return objData;
    }

}
