package com.drarivik.ShouJiKong.AppTime.report;

/**
 * Matches AppStat.isSystemApp: AT_USER is 0, AT_SYSTEM is 1, AT_ALL keeps both.
 */
public enum AppTypeFilter {
    AT_USER, // 用户应用
    AT_SYSTEM, // 系统应用
    AT_ALL
}
