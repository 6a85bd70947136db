/*
 * Answers yes/no questions about the device and the app, each static method reading one source:
 * installed packages, days elapsed since stored timestamps, the downloading-app table, network
 * state, battery, the power-save setting and the screen. The class keeps no state of its own, so
 * callers combine the answers themselves.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.drarivik.base.stats.AppStats;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveDataHelper;

import java.util.ArrayList;

public class DeviceStateUtils {
	private final static String logTag = DeviceStateUtils.class.getSimpleName();

	public static boolean isAppInstalled(Context context, String pkName) {
		return PackageUtils.isPackageInstalled(context, pkName);
	}

	/**
	 * True only when strictly more than defaultValue days have passed since LastDownloadDate, as
	 * counted by DateUtils.daysSince.
	 */
	public static boolean isSpaceAbove(long LastDownloadDate, int defaultValue) {
		boolean SpaceAbove = false;
		int Interval = DateUtils.daysSince(LastDownloadDate);
		if (Interval > defaultValue) {
			SpaceAbove = true;
		}
		return SpaceAbove;
	}

	/**
	 * A stored last time of zero counts as true; otherwise the test is inclusive (days >=
	 * defaultValue), unlike the strict test in isSpaceAbove.
	 */
	public static boolean isStorageEnough(int defaultValue) {
		boolean Storage = false;
		long AppStats1 = 0L;
		int Interval = 0;
		AppStats1 = AppStats.getInstance().getLastTime();
		if(AppStats1 == 0) Storage = true;
		else
		{
			Interval = DateUtils.daysSince(AppStats1);
			if (Interval >= defaultValue) {
				Storage = true;
			}
		}


		return Storage;
	}

	/**
	 * Each entry must have a non-null package name, since equals is called on it; an empty list
	 * returns true.
	 */
	public static boolean isNotInList(ArrayList<AppInfo> appInfoList,
			String pkgName) {
		boolean NotInList = true;
		for (AppInfo ai : appInfoList) {
			if (ai.getPkname().equals(pkgName)) {
				NotInList = false;
				break;
			}
		}
		return NotInList;
	}

	public static boolean isSamePackage(AppInfo appInfotemp, String pkgName) {
		if (appInfotemp.getPkname().equals(pkgName)) {
			return true;
		} else {
			return false;
		}
		
	}

	/** Whether any app of the list has the package name pkgName. */
	public static boolean isPackageInList(ArrayList<AppInfo> apps, String pkgName) {
		for (AppInfo app : apps) {
			if (isSamePackage(app, pkgName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDownloading(String pkgName) {

		// Looks the package up in the downloading-app table through DbInvokeManager.
		Object dlInfo = DbInvokeManager.getInstance().runSql(
				"DownloadingAppDbAdapter.QUERY_DOWNLOAD_BY_PACKAGENAME",
				pkgName, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		// True only when a DownloadInfo comes back with download state 0, 1 or 2; any other state,
		// a null result or another result type gives false.
		if (dlInfo != null && dlInfo instanceof DownloadInfo) {

			if (((DownloadInfo) dlInfo).getDownloadstate() == 2) {
				return true;
			}
			if (((DownloadInfo) dlInfo).getDownloadstate() == 0) {
				return true;
			}
			if (((DownloadInfo) dlInfo).getDownloadstate() == 1) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWifiState(Context context) {
		boolean Wifi = false;

		int netState = ConnectionChangedReceiver.getNetworkState(context);
		// Only network state 3 from ConnectionChangedReceiver.getNetworkState counts as Wi-Fi
		// here.
		if (3 == netState) {
			Wifi = true;
		}
		return Wifi;
	}

	public static boolean isBatteryBelow(Context context, int batteryThreshold) {
		int batteryLevel = getBatteryLevel(context);
		// An unknown level of -1 counts as below any threshold above -1.
		return batteryLevel < batteryThreshold;
	}

	public static int getBatteryLevel(Context context) {
		int level = -1;
		// Registering a null receiver for the sticky battery-changed broadcast returns its last
		// Intent without subscribing. The level is the raw EXTRA_LEVEL value, not scaled by
		// EXTRA_SCALE.
		Intent batteryInfo = context.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		if (batteryInfo != null) {
			level = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		}
		return level;
	}

	public static boolean isPowerSaveMode() {
		return PowerSaveDataHelper.getInstance().isUserCfgEnabled();
	}

	/** True while the screen is on (the device is interactive). */
	public static boolean isScreenOn(Context context) {
		return ((android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
	}
}
