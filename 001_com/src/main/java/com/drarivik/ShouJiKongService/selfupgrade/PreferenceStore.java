/*
 * Persists self-upgrade state in a private SharedPreferences file named SelfUpgrade_Prefs through
 * static methods. init must run first, because every getter and setter reads the static prefs
 * field, which stays null until then. Typed public accessors wrap private put/get helpers, and
 * each accessor is bound to one fixed key: the last check time, the downloaded APK path or the
 * last upgrade notification time.
 */
package com.drarivik.ShouJiKongService.selfupgrade;

import android.content.Context;
import android.content.SharedPreferences;

/****************************************************************************************
 * @ClassName: PreferenceStore
 * @Description: 
 * 保存自升级状态信息
 *****************************************************************************************/
public class PreferenceStore {

	private static SharedPreferences prefs = null;

	// -----------------------------------------------------------------------------
	/**初始化*/
	public static void init(Context context) {
		prefs = context.getSharedPreferences("SelfUpgrade_Prefs", Context.MODE_PRIVATE);
	}

	// -----------------------------------------------------------------------------
	/** 存储数据接口 */
	private static void putLongValue(String key, long value) {
		// commit writes synchronously and returns only after the value is stored, so a later read
		// from another component sees it; its boolean result is ignored.
		prefs.edit().putLong(key, value).commit();
	}

	private static long getLongValue(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	private static void putStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private static String getStringValue(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	// -----------------------------------------------------------------------------
	/** 存储检查更新过的时间戳 */
	public static void setLastCheckTime(long value) {
		putLongValue("last_check_time", value);
	}

	public static long getLastCheckTime(long defaultValue) {
		return getLongValue("last_check_time", defaultValue);
	}

	// -----------------------------------------------------------------------------
	/** 设置apk路径 */
	public static void setApkPath(String apkPath) {
		putStringValue("self_upgrade_apk", apkPath);
	}

	public static String getApkPath() {
		// Returns null when no path has been saved, and the install activity receives that null
		// unchanged.
		return getStringValue("self_upgrade_apk", null);
	}

	// -----------------------------------------------------------------------------
	/** 存储通知升级的时间戳 */
	public static void setLastNotifyUpgradeTime(long value) {
		putLongValue("last_notify_upgrade_time", value);
	}
}
