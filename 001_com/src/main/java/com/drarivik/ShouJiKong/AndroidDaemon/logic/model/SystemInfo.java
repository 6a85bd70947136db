package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.List;
import java.util.Locale;

/**
 * Device facts the market reads: the general ones come from export_jar's SystemInfo, the
 * market's own (ROM kind, OS version strings, phone USB ids, daemon state) are added here.
 */
public final class SystemInfo {

	private SystemInfo() {
	}

	public static int getSdkVersion() {
		return com.drarivik.export_jar.sysinfo.SystemInfo.getSdkVersion();
	}

	public static String getBrand() {
		return com.drarivik.export_jar.sysinfo.SystemInfo.getBrand();
	}

	public static String getModel() {
		return com.drarivik.export_jar.sysinfo.SystemInfo.getModel();
	}

	public static String getSerialNumber() {
		return com.drarivik.export_jar.sysinfo.SystemInfo.getSerialNumber();
	}

	public static long getTotalMemory() {
		return com.drarivik.export_jar.sysinfo.SystemInfo.getTotalMemory();
	}

	public static long getAvailableMemory(Context context) {
		return com.drarivik.export_jar.sysinfo.SystemInfo.getAvailableMemory(context);
	}

	public static String getUsbVendorId() {
		return com.drarivik.export_jar.sysinfo.SystemInfo.getUsbVendorId();
	}

	public static String getUsbProductId() {
		return com.drarivik.export_jar.sysinfo.SystemInfo.getUsbProductId();
	}

	public static String getPhoneVid() {
		return getUsbVendorId();
	}

	public static String getPhonePid() {
		return getUsbProductId();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getOsVersionName() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static boolean isXiaomi() {
		return "xiaomi".equals(lower(Build.MANUFACTURER));
	}

	public static boolean isHtc() {
		return "htc".equals(lower(Build.MANUFACTURER));
	}

	public static boolean isFlyme() {
		return lower(Build.DISPLAY).contains("flyme");
	}

	/** MIUI draws notifications on a dark ground, so the market uses its own layout there. */
	public static boolean useCustomLayout() {
		return isXiaomi();
	}

	/** Whether the app's daemon service (AppDaemonService) runs. */
	public static boolean isServiceActive() {
		ActivityManager am = (ActivityManager) DaemonApplication.mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if ("com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService".equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ENGLISH);
	}
}
