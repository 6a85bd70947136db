/*
 * Reads one day's app-run rows from the database and turns them into either a day summary or a
 * ranked top-N list. Both paths run the same query, whose result is a map from day to MapAppStat.
 * The list path then keeps user, system or all apps, sorts the entries with one of two descending
 * comparators and cuts the list to the requested size.
 */
package com.drarivik.ShouJiKong.AppTime.report;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppRunDataQuery;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.MapAppStat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppStatHelper {
    
    /**
     * Raw comparators over map entries, shared by every sortTopN call.
     */
    private static Comparator runCountComparator = new RunCountComparator();
    private static Comparator totalTimeComparator = new TotalTimeComparator();

    /**
     * 查询某天的APPRUN表中的数据
     */
    public static MapAppStat queryStats(long day){

        AppRunDataQuery query = new AppRunDataQuery();
        query.setStartDate(day);
        query.setEndDate(day);
        Object obj = DbInvokeManager.getInstance().runSql(
                "AppRunStatAdapter.QUERY_APPRUN_DATA_BY_PARAM", query,
                SQLType.QUERY, "TABLE_NAME_APPRUN");
        // Any result other than a non-empty HashMap yields null, and so does a map without this
        // day.
        if(obj instanceof HashMap){
            HashMap<Long,MapAppStat> lstResult = (HashMap<Long,MapAppStat>)obj;
            if(lstResult.size() > 0){
                return lstResult.get(day);
            }
        }
        return null;
    }
    
    /**
     * 获取某天的统计概要数据
     */
    public static DailyUsageSummary buildSummary(long day){
        DailyUsageSummary summary = new DailyUsageSummary();
        MapAppStat dailyStat = queryStats(day);
        // With no data, the summary comes back with every field left at zero.
        if(dailyStat == null || dailyStat.getStats() == null)
            return summary;
        
        long totalTime = 0;
        int runCount = 0;
        Iterator iter = dailyStat.getStats().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            AppStat value = (AppStat) entry.getValue();
            totalTime += value.getTotalTime();
            runCount += value.getRunTimes();
        }
        // The summed time is divided by 60000 and truncated: a sum of 150000 gives 2 minutes.
        int totalMinutes = (int)(totalTime / 60000);
        
        summary.setTimestamp(day);
        summary.setRunCount(runCount);
        summary.setTotalMinutes(totalMinutes);
        
        return summary;
        
    }
    
    /**
     * 获取某天的应用使用情况统计数据
     */
    public static ArrayList<AppStat> getTopStats(long day, int count, AppStatSortType sortType,
            AppTypeFilter typeFilter) {
        AppRunDataQuery query = new AppRunDataQuery();
        query.setStartDate(day);
        query.setEndDate(day);
        Object obj = DbInvokeManager.getInstance().runSql(
                "AppRunStatAdapter.QUERY_APPRUN_DATA_BY_PARAM", query,
                SQLType.QUERY, "TABLE_NAME_APPRUN");
        // Returns null when the query yields no HashMap or the map is empty.
        if (obj instanceof HashMap) {
            @SuppressWarnings("unchecked")
            HashMap<Long, MapAppStat> lstResult = (HashMap<Long, MapAppStat>) obj;
            if (lstResult.size() > 0) {
                MapAppStat mapStats = lstResult.get(day);
                return sortTopN(
                        filterByType(mapStats.getStats(), typeFilter), count,
                        sortType);
            }
        }
        return null;
    }
    
    private static HashMap<String, AppStat> filterByType(
            HashMap<String, AppStat> map, AppTypeFilter typeFilter) {
        // Entries are keyed by package name, so a repeated name keeps the last one seen.
        HashMap<String, AppStat> ret = new HashMap<String, AppStat>();
        Collection<AppStat> values = map.values();
        for (AppStat value : values) {
            // Only 0 counts as user and 1 as system; any other value is kept under AT_ALL only.
            int systemApp = value.isSystemApp();// 0非系统应用；1系统安装的应用
            if (typeFilter == AppTypeFilter.AT_ALL)
                ret.put(value.getPackageName(), value);
            else if (typeFilter == AppTypeFilter.AT_SYSTEM) {
                if (systemApp == 1)
                    ret.put(value.getPackageName(), value);
            } else if (typeFilter == AppTypeFilter.AT_USER) {
                if (systemApp == 0)
                    ret.put(value.getPackageName(), value);
            }

        }
        return ret;
    }
    
    /**
     * 获取排序后应用使用情况统计数据
     */
    private static ArrayList<AppStat> sortTopN(HashMap<String,AppStat> map, int count,
    		AppStatSortType sortType) {
		// An empty filter result returns null rather than an empty list, so callers must check for
		// null.
		if (null == map || map.isEmpty()) {
		    return null;
		}
		
		ArrayList<AppStat> list = new ArrayList<AppStat>();
		
		// 通过ArrayList构造函数把map.entrySet()转换成list
		List<Map.Entry<String, AppStat>> l = new ArrayList<Map.Entry<String, AppStat>>(
		        map.entrySet());
		
		// Any other sort type leaves the entries in the map's iteration order.
		if(sortType == AppStatSortType.ARST_RUN_COUNT)
		    Collections.sort(l, runCountComparator);
		else if(sortType == AppStatSortType.ARST_RUN_TIME)
		    Collections.sort(l, totalTimeComparator);
		
		for(Map.Entry<String, AppStat> entry : l){
		    list.add(entry.getValue());
		    // The loop stops once count items are taken: count 5 over 3 entries gives 3, while a
		    // count of 0 or below never matches, so every entry is returned.
		    if(list.size() == count)
		        break;
		}
		return list;
		
    }

    
}
