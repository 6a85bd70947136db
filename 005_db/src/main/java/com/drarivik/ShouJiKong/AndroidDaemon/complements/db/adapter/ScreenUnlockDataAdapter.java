/*
 * Keeps a daily total table, screen_unlock_data, and an hourly detail table,
 * screen_unlock_data_detail, by switching on getAction() inside each DbAdapter hook. Every hook
 * reads its input from getNeedHandleData(), wraps it in a convert class and clones it, so the
 * action and the pending data must be set before the hook runs. Writes go through executeOther:
 * the stored totals for the date are read, the incoming values are added, and the row is updated
 * or inserted, and the hourly count as well when the detail action is used. Reads are split in
 * two: getCursor builds the SQL and executeQuery turns the cursor into a map.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IScreenUnlockQuery;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.ScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.ScreenUnlockDataConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.ScreenUnlockQuery;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.ScreenUnlockQueryConvert;

import java.util.HashMap;

/**
 * 描述：屏幕解锁数据适配器
 */
public class ScreenUnlockDataAdapter extends DbAdapter {

    /*
     * 插入或更新解锁总表
     * 数据类型 ：<b>IScreenUnlockData</b>
     */
    public static final int UPDATE_INSERT_UNLOCK_DATA = 1;
    /*
     * 根据条件查询解锁数据表
     * 数据类型 ：<b>IScreenUnlockQuery </b>
     */
    public static final int QUERY_UNLOCKDATA_BY_PARAM = 2;

    /*
     * 插入或更新解锁总表和流水表
     * 数据类型 ：<b>IScreenUnlockData</b>
     */
    public static final int UPDATE_INSERT_UNLOCK_DATA_DETAIL = 11;
    /*
     * 根据条件查询解锁流水表
     * 数据类型 ：<b>IScreenUnlockQuery </b>
     */
    public static final int QUERY_UNLOCKDATA_DETAIL_BY_PARAM = 12;

    /*
     * 更新指定日期数据的上报状态
     * 数据类型 ：<b>IScreenUnlockQuery </b>
     */
    public static final int UPDATE_UNLOCK_DATA_REPORT = 13;

    /**
     * Log tag for the insert and update traces and for the failed-transaction error below.
     */
    private static final String TAG = "ScreenUnlockDataAdapter";

   
    /**
     * Builds a cursor only for the two query actions; for any other action it returns null, and
     * executeQuery is expected to receive this cursor under the same action.
     */
    @Override
    public Cursor getCursor(SQLiteDatabase readdb) {
        Cursor cursor = null;
        switch (getAction()) {
            case QUERY_UNLOCKDATA_BY_PARAM: {
                Object o = getNeedHandleData();
                // The raw handle data is wrapped as a query interface, then cloned and cast to the
                // concrete ScreenUnlockQuery, so the clone must be of that class or the cast
                // throws ClassCastException.
                IScreenUnlockQuery screenUnlockQuery =  new ScreenUnlockQueryConvert(o);
                ScreenUnlockQuery unlockQuery = (ScreenUnlockQuery)screenUnlockQuery.clone();
                long startDate = unlockQuery.getStartDate();
                long endDate = unlockQuery.getEndDate();
                int nIsReport = unlockQuery.isReport();
                // Selects every total column so getUnlockDataByDay can fill each field; both date
                // bounds are inclusive.
                StringBuilder querySql = new StringBuilder("select");
                querySql.append(" unlock_count,unlock_duration,unlock_date,sjk_run_duration,is_report");
                querySql.append(" from screen_unlock_data");
                querySql.append(" where");
                // A report flag of -1 means any report state, so only the date range filters; for
                // example start 100, end 107, flag 0 returns only the rows from 100 to 107 that
                // are not yet reported.
                if (nIsReport == -1) {
                    querySql.append(" unlock_date>=" + startDate);
                    querySql.append(" and unlock_date<=" + endDate);
                }
                else {
                    querySql.append(" unlock_date>=" + startDate);
                    querySql.append(" and unlock_date<=" + endDate);
                    querySql.append(" and is_report=" + nIsReport);
                }
                cursor = readdb.rawQuery(querySql.toString(), null);
                break;
            }
            case QUERY_UNLOCKDATA_DETAIL_BY_PARAM: {
                Object o = getNeedHandleData();
                IScreenUnlockQuery screenUnlockQuery =  new ScreenUnlockQueryConvert(o);
                ScreenUnlockQuery unlockQuery = (ScreenUnlockQuery)screenUnlockQuery.clone();
                // The detail query covers one date and an inclusive hour range, for example hours
                // 8 to 12 of date D, which gives at most one row per hour when the table holds one
                // row per date and hour.
                long startHour = unlockQuery.getStartHour();
                long endHour = unlockQuery.getEndHour();
                long date = unlockQuery.getDate();
                StringBuilder querySql = new StringBuilder(
                        "select unlock_count,unlock_date,unlock_hour from screen_unlock_data_detail where");
                querySql.append(" unlock_date=" + date);
                querySql.append(" and unlock_hour>=" + startHour);
                querySql.append(" and unlock_hour<=" + endHour);
                cursor = readdb.rawQuery(querySql.toString(), null);
                break;
            }
        }
        return cursor;
    }

    /**
     * Turns the cursor into a map keyed by date or by hour; any other action gives null, and the
     * cursor is not closed here.
     */
    @Override
    public Object executeQuery(Cursor cursor) {
        Object o = null;
        switch (getAction()) {
            case QUERY_UNLOCKDATA_BY_PARAM: {
                o = getUnlockDataByDay(cursor);
                break;
            }
            case QUERY_UNLOCKDATA_DETAIL_BY_PARAM: {
                o = getUnlockDataByHour(cursor);
                break;
            }
        }
        return o;
    }

    /**
     * Delete, insert and drop are not handled by this adapter and return null for every action.
     */
    @Override
    public Object executeDelete(SQLiteDatabase writedb) {
        return null;
    }

    @Override
    public Object executeUpdata(SQLiteDatabase writedb) {
        // Starts as a boxed 0, so any action other than UPDATE_UNLOCK_DATA_REPORT returns 0, while
        // that action returns 1 once execSQL completes without throwing.
        Object nResult = 0;
        switch (getAction()) {
            case UPDATE_UNLOCK_DATA_REPORT: {
                nResult = updateUnlockDataByDays(writedb);
                break;
            }
        }
        return nResult;
    }

    @Override
    public Object executeInsert(SQLiteDatabase writedb) {
        return null;
    }

    @Override
    public Object executeDrop(SQLiteDatabase writedb) {
        return null;
    }

    @Override
    public Object executeOther(SQLiteDatabase readdb, SQLiteDatabase writeDb) {
        Object o = null;
        switch (getAction()) {
            // The total-only update runs with no transaction of its own; it returns the cloned
            // record holding the summed totals.
            case UPDATE_INSERT_UNLOCK_DATA:
                o = updateInsertUnlockData(readdb, writeDb);
                break;
            case UPDATE_INSERT_UNLOCK_DATA_DETAIL:
                // Both writes share one transaction. If either throws, setTransactionSuccessful is
                // skipped and endTransaction rolls back the total and the detail rows together.
                // The exception is not rethrown; o is reset to null so the caller does not receive
                // totals that were rolled back.
                writeDb.beginTransaction();
                try {
                    o = updateInsertUnlockData(readdb, writeDb);
                    // This step fetches and converts the handle data again, so it works from the
                    // incoming values and not from the summed totals just returned in o.
                    updateInsertUnlockDataDetail(readdb, writeDb);
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(TAG, "更新解锁总表和流水表失败", e);
                    o = null;
                } finally {
                    writeDb.endTransaction();
                }
                break;
        }
        return o;
    }

    /*
     * 把指定日期数据的上报状态改为查询条件中的值
     */
    private int updateUnlockDataByDays(SQLiteDatabase writedb) {
        // The dates string is placed directly after "in", so it must already be a bracketed SQL
        // list such as (100,101,102); every total row whose date is in it gets the given is_report
        // value.
        Object o = getNeedHandleData();
        IScreenUnlockQuery screenUnlockQuery =  new ScreenUnlockQueryConvert(o);
        ScreenUnlockQuery unlockQuery = (ScreenUnlockQuery)screenUnlockQuery.clone();
        int nIsReport = unlockQuery.isReport();
        String strDates = unlockQuery.getDates();
        String set = " set is_report=" + nIsReport;
        String where = " WHERE unlock_date in " + strDates;
        String update_sql = "UPDATE screen_unlock_data" + set + where;

        writedb.execSQL(update_sql);
        return 1;
    }

    /**
     * 功能描述： 插入或更新解锁总表数据
     */
    private Object updateInsertUnlockData(SQLiteDatabase readdb, SQLiteDatabase writedb) {
        // Reads the stored totals for the incoming date and adds them to the incoming values, so
        // callers pass increments and not running totals; for example stored count 5 and duration
        // 300 plus incoming 2 and 60 are written back as 7 and 360.
        Object o = getNeedHandleData();
        IScreenUnlockData screenUnlockData =  new ScreenUnlockDataConvert (o);

        ScreenUnlockData unlockData =  (ScreenUnlockData)screenUnlockData.clone();
        int unlockCount = 0;
        int unlockDuration = 0;
        int sjkDuration = 0;

        boolean isQueryNull = true;
        long lUnlockDate = unlockData.getUnlockDate();
        String queryNullSql = "select unlock_count,unlock_duration,sjk_run_duration from screen_unlock_data ";
        StringBuilder sql = new StringBuilder(queryNullSql);
        sql.append("where unlock_date=" + lUnlockDate);

        // The read goes through readdb while the write uses writedb; if several rows share the
        // date, only the first row's values are added.
        Cursor cursor = readdb.rawQuery(sql.toString(), null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            isQueryNull = false;
            unlockCount = cursor.getInt(cursor.getColumnIndex("unlock_count"));
            unlockDuration = cursor.getInt(cursor.getColumnIndex("unlock_duration"));
            sjkDuration = cursor.getInt(cursor.getColumnIndex("sjk_run_duration"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // A found row leads to an update with the summed values; no row leads to an insert of the
        // incoming values as they are, including their report flag.
        if (isQueryNull == false) {
            int unlockCount2 = unlockData.getUnlockCount();
            int unlockDuration2 = unlockData.getUnlockDuration();
            int sjkDuration2 = unlockData.getSjkRunDuration();
            unlockCount2 += unlockCount;
            unlockDuration2 += unlockDuration;
            sjkDuration2 += sjkDuration;
            unlockData.setUnlockCount(unlockCount2);
            unlockData.setUnlockDuration(unlockDuration2);
            unlockData.setSjkRunDuration(sjkDuration2);
            updateUnlockData(writedb, unlockData);
        }
        else {
            insertUnlockData(writedb, unlockData);

        }
        // Returns the clone, which now holds the values that were written.
        return unlockData;
    }

    /**
     * 功能描述： 插入解锁表数据
     */
    private long insertUnlockData(SQLiteDatabase writedb, IScreenUnlockData screenUnlockData) {
        // Writes all five columns, including a report flag of zero; insert returns the new row id,
        // or -1 when it fails.
        ContentValues initialValues = new ContentValues();
        int unlock_count = screenUnlockData.getUnlockCount();
        int unlock_duration = screenUnlockData.getUnlockDuration();
        long unlock_date = screenUnlockData.getUnlockDate();
        int isReport = screenUnlockData.getIsReport();
        int sjkRunDuration = screenUnlockData.getSjkRunDuration();
        initialValues.put("unlock_count", unlock_count);
        initialValues.put("unlock_duration", unlock_duration);
        initialValues.put("unlock_date", unlock_date);
        initialValues.put("is_report", isReport);
        initialValues.put("sjk_run_duration", sjkRunDuration);
        Log.e(TAG, "插入解锁总表数据-" + screenUnlockData.toString());
        return writedb.insert("screen_unlock_data", "", initialValues);
    }

    /**
     * 功能描述： 更新解锁表数据
     */
    private int updateUnlockData(SQLiteDatabase writedb, IScreenUnlockData screenUnlockData) {
        // Only columns whose value is above zero go into the SET clause, so a zero or negative
        // value leaves the stored column as it is and is_report cannot be set back to 0 here.
        long lUnlockDate = screenUnlockData.getUnlockDate();
        int unlockCount = screenUnlockData.getUnlockCount();
        int unlockDuration = screenUnlockData.getUnlockDuration();
        int reportState = screenUnlockData.getIsReport();
        int sjkDuration = screenUnlockData.getSjkRunDuration();
        Log.e(TAG, "更新解锁总表数据-" + screenUnlockData.toString());
        StringBuilder sql = new StringBuilder("UPDATE screen_unlock_data");
        // no-op assignment so the optional columns below can each start with a comma
        sql.append(" set _id=_id + 0");
        if (unlockCount > 0) {
            sql.append(" ,unlock_count=" + unlockCount);
        }
        if (unlockDuration > 0) {
            sql.append(" , unlock_duration=" + unlockDuration);
        }
        if (sjkDuration > 0) {
            sql.append(" , sjk_run_duration=" + sjkDuration);
        }
        if (reportState > 0) {
            sql.append(" , is_report=" + reportState);
        }
        // For count 7 with every other value 0, the statement becomes UPDATE screen_unlock_data
        // set _id=_id + 0 ,unlock_count=7 WHERE unlock_date=D, and it touches every row with that
        // date.
        String where = " WHERE unlock_date=" + lUnlockDate;
        sql.append(where);
        String update_sql = sql.toString();

        writedb.execSQL(update_sql);
        return 1;
    }

    /**
     * 功能描述： 插入或更新解锁流水表数据
     */
    private void updateInsertUnlockDataDetail(SQLiteDatabase readdb, SQLiteDatabase writedb) {
        // Looks up the count already stored for the incoming date and hour; a missing row and a
        // stored count of 0 both leave unlockCount at 0.
        Object o = getNeedHandleData();
        IScreenUnlockData screenUnlockData =  new ScreenUnlockDataConvert (o);
        ScreenUnlockData unlockData =  (ScreenUnlockData)screenUnlockData.clone();
        int unlockCount = 0;
        long lUnlockDate = unlockData.getUnlockDate();
        int nUnlockHour = unlockData.getUnlockHour();

        String where = "where unlock_date=" + lUnlockDate + " and unlock_hour=" + nUnlockHour;
        String query_detail_sql = "select unlock_count from screen_unlock_data_detail " + where;
        Cursor cursor = readdb.rawQuery(query_detail_sql, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            unlockCount = cursor.getInt(cursor.getColumnIndex("unlock_count"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // With a stored count, the incoming count is added to it, for example 3 stored plus 1
        // incoming gives 4; otherwise the new hour row starts at 1 whatever the incoming count
        // was.
        if (unlockCount != 0) {
            int unlockCount2 = unlockData.getUnlockCount();
            unlockCount2 += unlockCount;
            unlockData.setUnlockCount(unlockCount2);
            updateUnlockDataDetail(writedb, unlockData);
        }
        else {
            unlockData.setUnlockCount(1);
            insertUnlockDataDetail(writedb, unlockData);
        }
    }

    /**
     * 功能描述： 插入解锁流水表数据
     */
    private long insertUnlockDataDetail(SQLiteDatabase writedb, IScreenUnlockData screenUnlockData) {
        // Writes only count, hour and date; insert returns the new row id, or -1 when it fails.
        ContentValues initialValues = new ContentValues();
        int unlock_count = screenUnlockData.getUnlockCount();
        int unlock_hour = screenUnlockData.getUnlockHour();
        long unlock_date = screenUnlockData.getUnlockDate();
        initialValues.put("unlock_count", unlock_count);
        initialValues.put("unlock_hour", unlock_hour);
        initialValues.put("unlock_date", unlock_date);
        Log.e(TAG, "插入解锁流水表数据-" + screenUnlockData.toString());
        return writedb.insert("screen_unlock_data_detail", "", initialValues);
    }

    /**
     * 功能描述： 更新解锁流水表数据
     */
    private int updateUnlockDataDetail(SQLiteDatabase writedb, IScreenUnlockData screenUnlockData) {
        // Overwrites the count of every detail row matching the date and hour with the already
        // summed value and returns 1 when execSQL does not throw.
        long lUnlockDate = screenUnlockData.getUnlockDate();
        int nUnlockHour = screenUnlockData.getUnlockHour();
        int unlockCount = screenUnlockData.getUnlockCount();
        Log.e(TAG, "更新解锁流水表数据-" + screenUnlockData.toString());

        String set = " set unlock_count=" + unlockCount;
        String where = " WHERE unlock_date=" + lUnlockDate + " and unlock_hour=" + nUnlockHour;
        String update_sql = "UPDATE screen_unlock_data_detail" + set + where;
        writedb.execSQL(update_sql);

        return 1;
    }

    /**
     * Returns null for a null or empty cursor, otherwise a map from unlock_date to a record of the
     * five total columns; a later row with the same date replaces the earlier one.
     */
    private Object getUnlockDataByDay(Cursor cursor) {
        if (null == cursor || 0 >= cursor.getCount()) {
            return null;
        }
        HashMap<Long, ScreenUnlockData> hashMapData = new HashMap<Long, ScreenUnlockData>();
        // moveToNext starts from before the first row, so the loop visits every row as long as the
        // cursor has not been moved before this call.
        while (cursor.moveToNext()) {
            ScreenUnlockData screenUnlockData = new ScreenUnlockData();
            int unlockCount = cursor.getInt(cursor.getColumnIndex("unlock_count"));
            int unlockDuration = cursor.getInt(cursor.getColumnIndex("unlock_duration"));
            int sjkDuration = cursor.getInt(cursor.getColumnIndex("sjk_run_duration"));
            int nIsReport = cursor.getInt(cursor.getColumnIndex("is_report"));
            Long lDate = cursor.getLong(cursor.getColumnIndex("unlock_date"));
            screenUnlockData.setUnlockCount(unlockCount);
            screenUnlockData.setUnlockDuration(unlockDuration);
            screenUnlockData.setSjkRunDuration(sjkDuration);
            screenUnlockData.setIsReport(nIsReport);
            screenUnlockData.setUnlockDate(lDate);
            hashMapData.put(lDate, screenUnlockData);
        }
        return hashMapData;
    }

    /**
     * Returns null for a null or empty cursor, otherwise a map of hourly records that hold only
     * count, date and hour.
     */
    private Object getUnlockDataByHour(Cursor cursor) {
        if (null == cursor || 0 >= cursor.getCount()) {
            return null;
        }
        HashMap<Long, ScreenUnlockData> hashMapData = new HashMap<Long, ScreenUnlockData>();
        while (cursor.moveToNext()) {
            ScreenUnlockData screenUnlockData = new ScreenUnlockData();
            int unlockCount = cursor.getInt(cursor.getColumnIndex("unlock_count"));
            Long lDate = cursor.getLong(cursor.getColumnIndex("unlock_date"));
            int nHour = cursor.getInt(cursor.getColumnIndex("unlock_hour"));
            screenUnlockData.setUnlockCount(unlockCount);
            screenUnlockData.setUnlockDate(lDate);
            screenUnlockData.setUnlockHour(nHour);
            // Rows are keyed by hour (a Long, as the host's readers take the keys). The query covers
            // a single date, so within its range each hour maps to one record.
            hashMapData.put(Long.valueOf(nHour), screenUnlockData);
        }
        return hashMapData;
    }
}
