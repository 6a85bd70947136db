package com.drarivik.ShouJiKong.AppTime.report;

/**
 * Sort key used by AppStatHelper.sortTopN.
 */
public enum AppStatSortType {
    ARST_RUN_COUNT, // 应用使用次数
    ARST_RUN_TIME, // 应用使用时长
}
