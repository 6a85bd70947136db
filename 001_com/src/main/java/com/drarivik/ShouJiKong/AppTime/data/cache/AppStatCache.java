/*
 * Keeps today's figures for user apps in static fields: the top five by run count, the top five by
 * run time, and a day summary. All three are filled only by refresh, so the getters return null
 * before its first call. Each call to refresh queries the database again.
 */
package com.drarivik.ShouJiKong.AppTime.data.cache;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AppTime.report.AppStatHelper;
import com.drarivik.ShouJiKong.AppTime.report.AppStatSortType;
import com.drarivik.ShouJiKong.AppTime.report.AppTypeFilter;
import com.drarivik.ShouJiKong.AppTime.report.DailyUsageSummary;

import java.util.ArrayList;

public class AppStatCache {
    //今日应用使用次数
    private static ArrayList<AppStat> runCountStats;
    //今日应用使用时间
    private static ArrayList<AppStat> runTimeStats;
    //今日概要信息
    private static DailyUsageSummary summary;
    
    public static ArrayList<AppStat> getRunCountStats() {
        return runCountStats;
    }
    public static ArrayList<AppStat> getRunTimeStats() {
        return runTimeStats;
    }
    public static DailyUsageSummary getSummary() {
        return summary;
    }
    public static void refresh(){
        // Either list may be null when today has no rows or no user apps.
        runCountStats = AppStatHelper.getTopStats(DateUtils.todayAsLong(), 5,
                AppStatSortType.ARST_RUN_COUNT, AppTypeFilter.AT_USER);
        runTimeStats = AppStatHelper.getTopStats(DateUtils.todayAsLong(), 5,
                AppStatSortType.ARST_RUN_TIME, AppTypeFilter.AT_USER);
        summary = AppStatHelper.buildSummary(DateUtils.todayAsLong());
    }
    
}
