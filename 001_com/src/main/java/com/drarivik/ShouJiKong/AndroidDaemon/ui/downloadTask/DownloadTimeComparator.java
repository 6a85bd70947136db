/*
 * Orders AppInfo entries by download success time, newest first, for sorting the finished and
 * pending lists.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.Comparator;

/**
 * 列表排序比较器
 */
public class DownloadTimeComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        // A raw Comparator: any argument that is not an AppInfo throws ClassCastException.
        return compareBySuccessTime((AppInfo)obj1, (AppInfo)obj2);
    }

    //下载完成时间降序
    public int compareBySuccessTime(AppInfo appInfo1, AppInfo appInfo2) {        
        // A null on either side is treated as equal to the other entry.
        if (appInfo1 == null || appInfo2 == null) {
            return 0;
        }
        // The later success time sorts first, e.g. times 100 and 200 put 200 ahead. Equal times
        // return 0.
        if (appInfo1.getDownloadSuccessTime() < appInfo2.getDownloadSuccessTime()) {
            return 1;
        } else if (appInfo1.getDownloadSuccessTime() > appInfo2.getDownloadSuccessTime()) {
            return -1;
        } else {
            return 0;
        }
    }
}
