/*
 * Stores app lifecycle values in the private app_preferences SharedPreferences file: first-run
 * time, service version, daily active-report bookkeeping, auto-report and self-upgrade timestamps,
 * and a pending self-upgrade APK path. init must run before any other method, because every
 * accessor uses the static prefs. Long values default to 0, which recordInstallTime and
 * getInstallDays treat as not set. Each write commits synchronously.
 */
package com.drarivik.ShouJiKongService.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.drarivik.common.utils.LogUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * service-保存软件相关的数据，包括安装时间、软件版本、上报时间等
 */
public class AppPreferences {
    private static SharedPreferences prefs = null;

    private static final String KEY_INSTALL_TIME = "install_time"; // 首次运行时间
    private static final String KEY_SERVICE_VERSION = "service_version"; // 当前版本
    private static final String KEY_ACTIVE_REPORT_TIME = "active_report_time";
    private static final String KEY_ACTIVE_REPORT_COUNT = "active_report_count";
    private static final String KEY_LAST_AUTO_SELF_UPGRADE = "last_auto_self_upgrade";
    private static final String KEY_LAST_AUTO_REPORT_TIME = "last_auto_report_time";
    private static final String KEY_SELF_UPGRADE_APK = "self_upgrade_apk";

    public static void init(Context context) {
        if (prefs == null) {
            synchronized (AppPreferences.class) {
                if (prefs == null)
                    prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
            }
        }
    }

    private static void setLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    private static long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public static void recordInstallTime() {
        // Only the first call stores a time, so later calls keep the original first-run time.
        if (getLong(KEY_INSTALL_TIME) == 0) {
            long newTime = System.currentTimeMillis();
            LogUtils.Logger.debug("ServicePreferences", "set KEY_INSTALL_TIME to " + newTime);
            setLong(KEY_INSTALL_TIME, newTime);
        }
    }

    public static long getInstallTime() {
        long time = getLong(KEY_INSTALL_TIME);
        LogUtils.Logger.debug("ServicePreferences", "get KEY_INSTALL_TIME as " + time);
        return time;
    }

    public static boolean isServiceVersionChanged(long currentVersion) {
        // An unset version reads as 0, so any nonzero current version counts as changed on the
        // first check.
        return getLong(KEY_SERVICE_VERSION) != currentVersion;
    }

    public static void setServiceVersion(long currentVersion) {
        setLong(KEY_SERVICE_VERSION, currentVersion);
    }

    public static void recordActiveReport() {
        setLong(KEY_ACTIVE_REPORT_TIME, System.currentTimeMillis());
        // Counts the reports made since shouldReportActive last reset the counter on a new day.
        setLong(KEY_ACTIVE_REPORT_COUNT, getLong(KEY_ACTIVE_REPORT_COUNT) + 1);
    }

    public static boolean shouldReportActive() {
        long lastReportTime = getLong(KEY_ACTIVE_REPORT_TIME);
        long curTime = System.currentTimeMillis();
        Calendar curTimeCal = Calendar.getInstance(Locale.CHINESE);
        curTimeCal.setTimeInMillis(curTime);
        Calendar lastReportCal = Calendar.getInstance(Locale.CHINESE);
        lastReportCal.setTimeInMillis(lastReportTime);
        // A calendar day different from the last report's resets the count and allows a report.
        // For example, with the last report at 23:00 yesterday and the time now 00:10, a report is
        // allowed at once.
        if ((curTimeCal.get(Calendar.DATE) != lastReportCal.get(Calendar.DATE))
                || (curTimeCal.get(Calendar.MONTH) != lastReportCal.get(Calendar.MONTH))
                || (curTimeCal.get(Calendar.YEAR) != lastReportCal.get(Calendar.YEAR))) {
            setLong(KEY_ACTIVE_REPORT_COUNT, (long) 0);
            return true;
        }
        // Within the same day, a report needs at least 2 hours (7,200,000 ms) since the last one
        // and a count below 2. If recordActiveReport follows each report, the day's first report
        // makes the count 1. One more report is then allowed at least two hours later, and after
        // that reporting waits for the next day. Math.abs also accepts a last time in the future.
        return (Math.abs(curTime - lastReportTime) >= (3600000 * 2)
                && getLong(KEY_ACTIVE_REPORT_COUNT) < 2);
    }

    /**
     * Returns -1 when no install time is stored or no time has passed since it. Otherwise it
     * returns whole days rounded up: for example, 25 hours gives 2 and exactly 48 hours gives 2.
     */
    public static int getInstallDays() {
        long installTime = getLong(KEY_INSTALL_TIME);
        int installDays = -1;
        if (installTime > 0) {
            long curTime = System.currentTimeMillis() - installTime;
            if (curTime > 0) {
                installDays = (int) (curTime / DateUtils.DAY_IN_MILLIS);
                if ((curTime % DateUtils.DAY_IN_MILLIS) > 0)
                    installDays += 1;
            }
        }
        return installDays;
    }

    public static void setLastAutoReportTime(long lastTime) {
        setLong(KEY_LAST_AUTO_REPORT_TIME, lastTime);
    }

    public static long getLastAutoReportTime() {
        return getLong(KEY_LAST_AUTO_REPORT_TIME);
    }

    public static void setLastAutoSelfUpgrade(long time) {
        setLong(KEY_LAST_AUTO_SELF_UPGRADE, time);
    }

    public static long getLastAutoSelfUpgrade() {
        return getLong(KEY_LAST_AUTO_SELF_UPGRADE);
    }

    public static void setSelfUpgradeApk(String apkPath) {
        prefs.edit().putString(KEY_SELF_UPGRADE_APK, apkPath).commit();
    }

    public static String getSelfUpgradeApk() {
        // Returns null when no path was stored.
        return prefs.getString(KEY_SELF_UPGRADE_APK, null);
    }
}
