/*
 * Buckets each app by how long ago it was installed, stores the bucket and its letter on the
 * AppInfo, and then sorts the list newest first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UninstallSortByTime implements IUninstallSortBase, Comparator<AppInfo> {

    // 3 : 超过一个月安装
    // 2 : 一个月内安装
    // 1 : 一个星期内安装
    // 0 ： 当天安装
    public static final int TYPE_NO_CURRENT_DAY = 0;
    public static final int TYPE_WITHIN_ONE_WEEK_SETUP = 1;
    public static final int TYPE_WITHIN_ONE_MONTH_SETUP = 2;
    public static final int TYPE_MORE_ONE_MONTH_SETUP = 3;

    @Override
    public int getSortType() {
        // The sort-type code for the time ordering.
        return 2;
    }
    
    @Override
    public void sortList(ArrayList<AppInfo> list) {
        // A null list is ignored. Entries must be non-null because the loop reads each one
        // directly.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            AppInfo appInfo = list.get(i);
            int timeType = getTimeType(appInfo.getDownloadTime());
            // setSortOrder receives the bucket, and setLogoUrl receives its letter.
            appInfo.setSortOrder(timeType);
            appInfo.setLogoUrl(firstLetterByType(timeType));
        }
        Collections.sort(list, this);
    }
    
    /**
     * Whole days are truncated. An install 5 hours ago on the previous calendar day gives 0 days
     * but is not the same day, so it returns 1. Ten days gives 2, and a future time gives 0.
     */
    private int getTimeType(long installTime) {
        long diff = System.currentTimeMillis() - installTime;
        long days = diff / 86400000L;

        if (UninstallUtils.isSameDay(installTime) || days < 0) {
            return TYPE_NO_CURRENT_DAY;
        }

        if (days < 7) {
            return TYPE_WITHIN_ONE_WEEK_SETUP;
        }

        if (days < 30) {
            return TYPE_WITHIN_ONE_MONTH_SETUP;
        }

        return TYPE_MORE_ONE_MONTH_SETUP;
    }

    /**
     * Unknown types map to an empty string.
     */
    public String firstLetterByType(int type) {

        String letter = "";
        switch (type) {
            case TYPE_NO_CURRENT_DAY:
                letter = "A";
                break;
            case TYPE_WITHIN_ONE_WEEK_SETUP:
                letter = "B";
                break;
            case TYPE_WITHIN_ONE_MONTH_SETUP:
                letter = "C";
                break;
            case TYPE_MORE_ONE_MONTH_SETUP:
                letter = "D";
                break;
            default:
                break;
        }
        return letter;
    }

    /**
     * Later install times sort first, and null entries come before non-null ones.
     */
    @Override
    public int compare(AppInfo o1, AppInfo o2) {
        int ret = 0;
        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o1 == null && o2 != null) {
            return -1;
        }

        if (o1 != null && o2 == null) {
            return 1;
        }

        long num1 = o1.getDownloadTime();
        long num2 = o2.getDownloadTime();
        if (num1 > num2) {
            ret = -1;
        } else if (num1 < num2) {
            ret = 1;
        } else {
            ret = 0;
        }

        return ret;
    }

}
