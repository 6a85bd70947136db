/*
 * Holds today's unlock figures in static fields: counts in six four-hour buckets, today's and
 * yesterday's unlock records, and today's count. refresh fills all four through
 * ScreenUnlockHelper; before it runs, the getters return null or 0.
 */
package com.drarivik.ShouJiKong.AppTime.data.cache;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AppTime.report.ScreenUnlockHelper;

public class ScreenUnlockCache {
    //今日每4个小时一段的解锁次数
    private static int[] unlockBuckets;
    //今日解锁信息
    private static ScreenUnlockData todayUnlock;
    //昨日解锁信息
    private static ScreenUnlockData yesterdayUnlock;
    //今日屏幕解锁次数
    private static int unlockCount;
    public static int[] getUnlockBuckets() {
        return unlockBuckets;
    }
    public static ScreenUnlockData getTodayUnlock() {
        return todayUnlock;
    }
    public static ScreenUnlockData getYesterdayUnlock() {
        return yesterdayUnlock;
    }
    public static void refresh(){
        unlockBuckets = ScreenUnlockHelper.getHourlyUnlocks();
        todayUnlock = ScreenUnlockHelper.queryUnlockData(Long.valueOf(DateUtils.todayAsLong()));
        // Yesterday is taken as a day offset of -1 from today.
        yesterdayUnlock = ScreenUnlockHelper.queryUnlockData(Long.valueOf(DateUtils.dayOffsetAsLong(-1)));
        // The count is 0 when today has no unlock record.
        unlockCount = ScreenUnlockHelper.getUnlockCount(Long.valueOf(DateUtils.todayAsLong()));
    }
    public static int getUnlockCount() {
        return unlockCount;
    }
}
