/*
 * Static helpers over one private SharedPreferences file, fetched through the application's static
 * context on every call. The file holds the last cloud-config pull time, a first-start timestamp
 * and the notification settings pulled from the server. Each setter writes one key through a typed
 * put helper that commits synchronously.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.cloudcfg;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

public class CloudConfigPrefs {
	/**
	 * Returns true only on the call that finds no stored first-start time. That call stores the
	 * current time, so every later call returns false.
	 */
	public static boolean isFirstStart() {
		boolean flag = false;
		
		SharedPreferences sp = getPrefs();
		
		long firstStartTime = sp.getLong("notify_first_start_time", 0);
	    if (firstStartTime == 0)
	    {
	    	sp.edit().putLong("notify_first_start_time", System.currentTimeMillis()).commit();
	    	flag = true;
	    }
		
		return flag;
	}
	
	public static long getLastPullTime() {
		SharedPreferences sp = getPrefs();
		// Returns 0 when no pull has ever been recorded, which makes a pull due at once.
		return sp.getLong("lastPullTime", 0);
	}
	
	public static void setLastPullTime(long time) {
		putLongPref("lastPullTime", time);
	}
	
	public static void setMaxNotifyCount(int count) {		
		putIntPref("notify_update_max_count", count);
	}	
	
	public static void setNotifyInterval(int count) {
		putIntPref("notify_update_time_interval", count);
	}
	
	public static void setNotifyUpdateEnabled(boolean enable) {
		putBooleanPref("isNotifyUpdateApp", enable);
	}
	
	private static void putLongPref(String key, long value) {
		SharedPreferences sp = getPrefs();
		sp.edit().putLong(key, value).commit();
	}
	
	private static void putIntPref(String key, int value) {
		SharedPreferences sp = getPrefs();
		sp.edit().putInt(key, value).commit();
	}
	
	private static void putBooleanPref(String key, boolean value) {
		SharedPreferences sp = getPrefs();
		sp.edit().putBoolean(key, value).commit();
	}
	
	private static SharedPreferences getPrefs() {
		return DaemonApplication.mContext
				.getSharedPreferences("app_upgrade_preference", Context.MODE_PRIVATE);
	}
}
