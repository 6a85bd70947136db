/*
 * Sorts apps from least to most used, using run statistics from the database. For each app it
 * computes runs per day since its first recorded run, stores that rate × 1000 as the used rank,
 * and picks a frequency bucket whose letter goes in the description. It also stores the whole days
 * since the last run through setDownloadId. The list is then sorted by rank, with ties going to
 * the larger package.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppStatAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class UninstallSortByFrequency implements IUninstallSortBase,
        Comparator<AppInfo> {

    /**
     * The frequency buckets. getFrequencyType returns them and firstLetterByType maps them to the
     * letters A to D.
     */
    public static final int TYPE_NO_USED = 0;
    public static final int TYPE_WITHIN_ONE_WEEK = 1;
    public static final int TYPE_WITHIN_ONE_MONTH = 2;
    public static final int TYPE_MORE_ONE_MONTH = 3;

    @Override
    public int getSortType() {
        // The sort-type code for this ordering, alongside 1 for size, 2 for time and 3 for name in
        // the sibling classes.
        return 0;
    }
    
    @Override
    public void sortList(ArrayList<AppInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        
        // The stats are keyed so that each app's getPkname value looks up its row. Any result that
        // is not a HashMap leaves statMap null.
        Object obj = DbInvokeManager.getInstance().runSql("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", null,
                SQLType.QUERY, "TABLE_NAME_APPRUN");
        HashMap<Object, AppStat> statMap = null;
        
        if (obj != null && obj instanceof HashMap) {
            statMap = new HashMap<Object, AppStat>();
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> resultMap = (HashMap<Object, Object>)obj;
            if(resultMap != null) {
                for (Map.Entry<Object, Object> entry : resultMap.entrySet()) {
                    IAppStat data = new AppStatAdapter(entry.getValue());
                    AppStat stat = new AppStat();
                    stat.setRunDate(data.getRunDate());
                    stat.setRunTimes(data.getRunTimes());
                    stat.setFirstTime(data.getFirstTime());
                    statMap.put(entry.getKey(), stat);
                }
            }
        }
        
        
        // Without statistics no AppInfo fields are changed, and the list is still sorted by
        // whatever ranks it already holds.
        if (statMap != null && statMap.size() > 0) {
            AppStat stat = null;
            for (int i = 0; i < list.size(); i++) {
                AppInfo appInfo = list.get(i);
                if (appInfo == null) {
                    continue;
                }
                
                int runTimes = 0;
                double runRate = 0;
                
                // If the first run is unknown (0) or today, the rank and rate are the raw run
                // count. For example, 3 runs today gives rate 3, which lands in the weekly bucket.
                // Otherwise 15 runs over 10 days gives rate 1.5 and rank 1500. A first time in the
                // future gives rank 0.
                if (statMap != null && statMap.size() > 0 && statMap.containsKey(appInfo.getPkname())) {
                    stat = statMap.get(appInfo.getPkname());
                    runTimes = stat.getRunTimes();
                    runRate = runTimes;
                    
                    long firstDate = stat.getFirstTime();
                    if (firstDate == 0) {
                        appInfo.setAppUsedRank(runTimes);
                    } else {
                        if (UninstallUtils.isSameDay(firstDate)) {
                            appInfo.setAppUsedRank(runTimes);
                        } else {
                            double days = getDays(firstDate);
                            if (days < 0) {
                                appInfo.setAppUsedRank(0);
                                runRate = 0;
                            } else if (days == 0) {
                                appInfo.setAppUsedRank(runTimes);
                            } else {
                                runRate = runTimes * 1.0 / days;
                                appInfo.setAppUsedRank((int) (runRate * 1000));
                            }

                        }
                    }
                    
                } else {
                    // 未使用
                    appInfo.setAppUsedRank(0);
                }

                // If the last run was today, -1 is stored. Otherwise the days are truncated, so a
                // last run 2.7 days ago stores 2.
                stat = statMap.get(appInfo.getPkname());
                if (stat != null) {
                    long lastDate = stat.getRunDate();
                    if (UninstallUtils.isSameDay(lastDate)) {
                        appInfo.setDownloadId(-1);
                    } else {
                        appInfo.setDownloadId((int) getDays(lastDate));
                    }
                }

                // An app with no stats row keeps runRate 0 and lands in TYPE_NO_USED, letter A.
                int freType = getFrequencyType(runRate);
                appInfo.setDownLoadType(freType);
                appInfo.setDescription(firstLetterByType(freType));
            }
        }
        Collections.sort(list, this);
    }
    
    /**
     * Returns 0 for a rate of 0 or below. A rate of at least 1/7 (once a week) gives 1, at least
     * 1/30 gives 2, and anything smaller but positive gives 3. For example, 2 runs in 20 days is
     * 0.1, which gives 2.
     */
    private int getFrequencyType(double runRate) {
        
        if (runRate <= 0) {
            return TYPE_NO_USED;
        }
        
        // 每月至少一次 / 每周至少一次
        double oneMonthRate = 1.0 / 30;
        double oneWeekRate = 1.0 / 7;
        
        if (runRate >= oneWeekRate) {
            return TYPE_WITHIN_ONE_WEEK;
        }
        
        if (runRate >= oneMonthRate) {
            return TYPE_WITHIN_ONE_MONTH;
        }
        
        return TYPE_MORE_ONE_MONTH;
    }
    
    /**
     * Elapsed time since the given instant, in fractional days (86,400,000 ms each).
     */
    private double getDays(long billCreateTime) {
        return (System.currentTimeMillis() - billCreateTime) * 1.0 / 86400000.0;
    }

    /**
     * Unknown types map to an empty string.
     */
    public  String firstLetterByType(int type) {

        String letter = "";
        switch (type) {
            case TYPE_NO_USED:
                letter =  "A";
                break;
            case TYPE_WITHIN_ONE_WEEK:
                letter =  "B";
                break;
            case TYPE_WITHIN_ONE_MONTH:
                letter =  "C";
                break;
            case TYPE_MORE_ONE_MONTH:
                letter = "D";
                break;
            default:
                break;
        }
        return letter;
    }

    /**
     * Ascending rank puts the least-used apps first, and equal ranks put the larger package first.
     * Both arguments are read directly, so entries must be non-null.
     */
    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        if (lhs.getAppUsedRank() < rhs.getAppUsedRank()) {
            return -1;
        } else if (lhs.getAppUsedRank() > rhs.getAppUsedRank()) {
            return 1;
        } else {
            long leftRPkgSize = lhs.getSizeInt();
            long rightPkgSize  = rhs.getSizeInt();
            if (leftRPkgSize > rightPkgSize) {
                return -1;
            } else if (leftRPkgSize < rightPkgSize) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
