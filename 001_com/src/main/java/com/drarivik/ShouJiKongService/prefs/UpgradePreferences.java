/*
 * Lazily created singleton over the common_preference_name file through SharedPrefs. It tracks
 * upgrade reminders, the server's latest version code, one-time first-use flags, and a stored PC
 * Wi-Fi SSID and IP. Every setter commits immediately.
 */
package com.drarivik.ShouJiKongService.prefs;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.common.utils.SharedPrefs;

public final class UpgradePreferences extends SharedPrefs {

	private static UpgradePreferences instance = null;

	private UpgradePreferences() {

		super(KApplication.getInstance(), "common_preference_name");
	}

	public static UpgradePreferences getInstance() {
		if (null == instance) {
			// Created on the first call from the application instance, so KApplication must
			// already exist.
			instance = new UpgradePreferences();
		}
		return instance;
	}

	/**
	 * 上次提醒升级时间
	 */
	public final void setLastNotifyUpgradeTime(long time) {
		putLong("key_last_notify_upgrade_time", time);
		commit();
	}

	/**
	 * 上次提醒升级时间
	 */
	public final long getLastNotifyUpgradeTime() {
		// 0 means no reminder has been recorded yet.
		return getLong("key_last_notify_upgrade_time", 0L);
	}

	/**
	 * 提醒升级间隔，单位：小时
	 */
	public final void setCheckNotifyUpdateInterval(int hourCount) {
		putInt("key_check_notify_update_interval", hourCount);
		commit();
	}

	/**
	 * 提醒升级间隔，单位：小时
	 */
	public final int getCheckNotifyUpdateInterval() {
		// Defaults to 168 hours (24 × 7, one week) when never set.
		return getInt("key_check_notify_update_interval", 24 * 7);
	}

	/**
	 * 标识需要提示用户升级
	 */
	public final void setNeedUpgradeTip(boolean isNeed) {
		putBoolean("key_need_upgrade_tip", isNeed);
		commit();
	}
	/**
	 * 标识需要提示用户升级
	 */
	public final boolean isNeedUpgradeTip() {
		return getBoolean("key_need_upgrade_tip", false);
	}

	/**
	 * 保存服务器返回的最新版本号
	 */
	public final void setServerApkVersionCode(int versionCode) {
		putInt("server_apk_version_code", versionCode);
		commit();
	}

	/**
	 * The caller supplies the default used when no version was saved.
	 */
	public final int getServerApkVersionCode(int defValue) {
		return getInt("server_apk_version_code", defValue);
	}

	/**
	 * 是否已保存过PC端信息了。用完一次后将标志置为false
	 * */
	public final boolean isFirstStoredPcWifiInfo() {

		// Read-and-clear: the first call returns true and stores false, and every later call
		// returns false.
		boolean isFirst = getBoolean("key_first_stored_pc_wifi_info", true);
		if (isFirst) {
			putBoolean("key_first_stored_pc_wifi_info", false);
			commit();
		}
		return isFirst;
	}

	/**
	 * 判断是否首次进入引导页/主界面
	 */
	public final boolean isFirstEnterMain() {

		// The same one-shot pattern. Unlike markEnterMainActivity, this flag is consumed by
		// reading it.
		boolean isFirst = getBoolean("key_first_enter_main", true);
		if (isFirst) {
			putBoolean("key_first_enter_main", false);
			commit();
		}
		return isFirst;
	}

	/**
	 * 保存PC热点SSID
	 */
	public final void setStoredPcSsid(String ssid) {

		putString("key_stored_pc_ssid", ssid);
		commit();
	}

	/**
	 * 获取PC热点SSID
	 */
	public final String getStoredPcSsid() {

		return getString("key_stored_pc_ssid", "");
	}

	/**
	 * 保存PC IP
	 */
	public final void setStoredPcIp(String ip) {

		putString("key_stored_pc_ip", ip);
		commit();
	}

	/**
	 * 获取PC IP
	 */
	public final String getStoredPcIp() {

		return getString("key_stored_pc_ip", "");
	}

	/**
	 * 记录已经进入过主界面
	 */
	public final void markEnterMainActivity() {

		putBoolean("has_enter_main_activity", true);
		commit();
	}

	/**
	 * 是否曾经进入过主界面
	 */
	public final boolean hasEnterMainActivity() {

		// Reports whether markEnterMainActivity has been called, without changing any state.
		return getBoolean("has_enter_main_activity", false);
	}
}
