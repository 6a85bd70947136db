/*
 * Stores main-tab flags in a preferences file of their own, opened once at class load the same way
 * as the app-time settings, with each save committed synchronously. It tracks whether the
 * yesterday-report dialog was shown, when it was shown, and whether the splash guard is needed;
 * both flags read as false until first written.
 */
package com.drarivik.ShouJiKong.AppTime.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

/**
 * 管理主tab页的偏好设置
 */
public class MainTabPrefs {
    /**
     * Needs DaemonApplication.mContext set before this class is first used, because the file is
     * opened during class initialization.
     */
    private static SharedPreferences prefs = createPrefs();
   
    public static SharedPreferences.Editor edit() {
    	return prefs.edit();
    }
    public static void saveLong(final String key, final long value) {
        edit().putLong(key, value).commit();
    }
    public static boolean getBoolean(String key,boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
	public static void saveBoolean(final String key, final boolean value) {
		edit().putBoolean(key, value).commit();
	}
    /**
     * 昨日报告弹框是否已经展现
     */
    public static boolean hasShownYestReportDialog() {
        return getBoolean("has_show_yestreport_dialog", false);
    }

    /**
     * 设置昨日报告弹框是否已经展现
     */
    public static void setShownYestReportDialog(boolean isShow) {
        saveBoolean("has_show_yestreport_dialog",isShow);
    }
    /**
     * 记录昨日时间弹框出现的时间
     */
    public static void setShowYestReportTime(long time) {
        saveLong("show_yest_report_time",time);
    }
    /*闪屏防误触key*/
	private static final String SPLASH_AVOID_FLAG = "need_splash_avoid";
	
	/**
	 * Defaults to false, so the guard stays off until setNeedSplashAvoid(true) is called.
	 */
	public static boolean needSplashAvoid() {
		return getBoolean(SPLASH_AVOID_FLAG, false);
	}
	
	public static void setNeedSplashAvoid(boolean isNeed) {
		saveBoolean(SPLASH_AVOID_FLAG, isNeed);
	}
    private static SharedPreferences createPrefs() {
    	Context mContext = DaemonApplication.mContext;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		return mContext.getSharedPreferences("app_time_maintab_pref", Context.MODE_MULTI_PROCESS);
    	} else {
    		return mContext.getSharedPreferences("app_time_maintab_pref", Context.MODE_PRIVATE);
    	}
    }

}
