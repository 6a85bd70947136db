/*
 * Persists self-upgrade data in the private "SelfUpgrade_Prefs" SharedPreferences file: last check
 * and notify times, a dialog time, the verified APK path and the new-version flag. Every accessor
 * goes through the static preferences field, so init must run before any other call or that call
 * throws NullPointerException. Each write commits immediately rather than batching.
 */
package com.drarivik.ShouJiKongService.selfupgrade;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: UpgradePrefs
 * @Description: 更新模块用户数据
 *
 */
public class UpgradePrefs
{
	public static SharedPreferences preferences = null;
	
	public static void init(Context context)
	{
		preferences = context.getSharedPreferences("SelfUpgrade_Prefs", Context.MODE_PRIVATE);
	}
	
	/**
	 * commit writes synchronously on the calling thread, and its success result is ignored;
	 * putBoolean2 and putString2 behave the same way.
	 */
	private static void putLong2(String key,long value)
	{
		preferences.edit().putLong(key, value).commit();
	}
	
	private static long getLong(String key,long defvalue)
	{
		return preferences.getLong(key, defvalue);
	}
	
	private static void putBoolean2(String key,Boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * A missing key reads as false, so hasNewVersion reports false until the flag is first set.
	 */
	private static boolean getBoolean(String key)
	{
		return preferences.getBoolean(key, false);
	}
	
	private static void putString2(String key,String string)
	{
		preferences.edit().putString(key, string).commit();
	}
	
	private static String getString(String key,String defvalue)
	{
		return preferences.getString(key, defvalue);
	}
	
	//上次检查版本的时间
	private static final String PREFS_KEY_LASTCHECKTIME = "last_check_time";
	//上次弹出通知界面的时间
	private static final String PREFS_KEY_LASTNOTIFY_TIME = "last_notify_upgrade_time";
	
	private static final String PREFS_KEY_LASTMAJORDIALOG_TIME= "last_major_upgrade_dlg_time";
		//当前是否有新的版本
	private static final String PREFS_KEY_HAS_NEW_VERSION = "has_new_version";
	
	public static void setLastCheckTime(long lastTime)
	{
		putLong2(PREFS_KEY_LASTCHECKTIME,lastTime);
	}
	public static long getLastCheckTime(long detValue)
	{
		return getLong(PREFS_KEY_LASTCHECKTIME,detValue);
	}
	
	private static final String PREFS_KEY_APK_PATH = "self_upgrade_apk";
	
	public static void setApkPath(String path)
	{
		putString2(PREFS_KEY_APK_PATH, path);
	}
	
	public static String getApkPath()
	{
		// Returns null when no verified APK path has been recorded.
		return getString(PREFS_KEY_APK_PATH, null);
	}
	
	public static void setLastNotifyTime(long time)
	{
		putLong2(PREFS_KEY_LASTNOTIFY_TIME, time);
	}
	
	public static long getLastNotifyTime(long defValue)
	{
		return getLong(PREFS_KEY_LASTNOTIFY_TIME, defValue);
	}
	
	public static void setLastMajorDialogTime(long time) {
		putLong2(PREFS_KEY_LASTMAJORDIALOG_TIME, time);
	}
	
	/**
	 * Returns 0 when no dialog time has been stored.
	 */
	public static long getLastMajorDialogTime() {
		return getLong(PREFS_KEY_LASTMAJORDIALOG_TIME, 0L);
	}
	
	public static boolean hasNewVersion()
	{
		return getBoolean(PREFS_KEY_HAS_NEW_VERSION);
	}
	public static void setHasNewVersion(boolean hasNew) 
	{
		putBoolean2(PREFS_KEY_HAS_NEW_VERSION, hasNew);
	}
	

}
