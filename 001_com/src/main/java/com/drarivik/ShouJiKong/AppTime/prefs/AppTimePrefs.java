/*
 * Keeps the app-time settings in one shared-preferences file, opened once when the class loads,
 * and offers static getters and savers plus named pairs for specific keys. Every saver commits at
 * once on the calling thread, so the value is on disk when the call returns. Named getters fall
 * back to false, an empty string or -1 when a key has never been written, so callers can tell an
 * unset day count or source apart from a stored one.
 */
package com.drarivik.ShouJiKong.AppTime.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

/**
 * 管理启动偏好的统一类
 */
public class AppTimePrefs {
    
    /**
     * Built during class initialization from DaemonApplication.mContext, so that context must
     * already be set before any member of this class is first used; every method below reads or
     * writes through this one instance.
     */
    private static SharedPreferences prefs = createPrefs(); 
   
    /**
     * Returns a fresh editor; changes made through it are stored only once the caller commits or
     * applies it.
     */
    public static SharedPreferences.Editor edit() {
    	return prefs.edit();
    }
    public static long getLong(String key,long defValue) {
    	return prefs.getLong(key, defValue);
    }
    public static void saveLong(final String key, final long value) {
        // commit() writes synchronously before returning; every saver in this class follows the
        // same pattern.
        edit().putLong(key, value).commit();
    }
    public static int getInt(String key,int defValue) {
    	return prefs.getInt(key, defValue);
    }
    public static void saveInt(final String key, final int value) {
        edit().putInt(key, value).commit();
    }
    
    public static boolean getBoolean(String key,boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
	public static void saveBoolean(final String key, final boolean value) {
		edit().putBoolean(key, value).commit();
	}
	public static String getString(String key,String defValue) {
		return prefs.getString(key, defValue);
	}
	public static void saveString(final String key, final String value) {
		edit().putString(key, value).commit();
	}
    /**
     * 是否打开过应用时间--true 打开过 false 未打开过
     * @param value
     */
    public static void setOpenedAppTime(boolean value) {
    	saveBoolean("OpenedAppTime", value);
    }
    public static boolean isOpenedAppTime() {
    	return getBoolean("OpenedAppTime", false);
    }
    /**
     * 设置昨日报告值
     * @param value
     */
    
    public static void setYesterdayReportValue(String value) {
    	saveString("YesterdayAppTimeReportValue", value);
    }
    /**
     * 返回昨日报告值
     */
    public static String getYesterdayReportValue() {
    	return getString("YesterdayAppTimeReportValue", "");
    }
    /**
     * 设置上一次打开应用时间界面的时间
     * @param value
     */
    public static void setLastOpenTime(long value) {
    	saveLong("LastOpenAppTimeValue", value);
    }
    /**
     * 获取上一次打开应用时间界面的时间
     */
    public static long getLastOpenTime() {
    	// -1 means no open time has been recorded yet.
    	return getLong("LastOpenAppTimeValue", -1);
    }
    /**
     * 设置隔多少天算第一次进入
     * @param value
     */
    public static void setApartLastTimeEntryDays(int value) {
    	saveInt("ApartLastTimeEntryDays", value);
    }
    /**
     * 获取隔多少天算第一次进入
     */
    public static int getApartLastTimeEntryDays() {
    	// -1 means the day count has never been set.
    	return getInt("ApartLastTimeEntryDays", -1);
    }
    
    /**
     * 设置应用时间首页打开入口
     * @param value
     */
    public static void setOpenMainPageSource(int value) {
    	saveInt("OpenMainPageSource", value);
    }
    /**
     * 获取应用时间首页打开入口
     */
    public static int getOpenMainPageSource() {
    	// -1 can also be a stored value, because initIntent saves a missing source extra as -1.
    	return getInt("OpenMainPageSource", -1);
    }
	
	public static void setManageGridRedPointShow(boolean isShow) {
		saveBoolean("manage_grid_red_point_show", isShow);
	}
	
	public static void setManageGridRedPointClicked(boolean isClicked) {
		saveBoolean("manage_grid_red_point_clicked", isClicked);
	}
	
	public static boolean isManageGridRedPointClicked() {
		return getBoolean("manage_grid_red_point_clicked", false);
	}

    private static SharedPreferences createPrefs() {
    	Context mContext = DaemonApplication.mContext;
    	// Multi-process mode is requested only on Honeycomb and later; older versions get a
    	// private file with the same name, so the stored keys are the same either way.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		return mContext.getSharedPreferences("apptimepreferences", Context.MODE_MULTI_PROCESS);
    	} else {
    		return mContext.getSharedPreferences("apptimepreferences", Context.MODE_PRIVATE);
    	}
    }

}
