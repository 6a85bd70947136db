package com.drarivik.ShouJiKongService.selfupgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Package facts of this app for the version check.
 */
public final class AppDownloadManager {
	/** This app's PackageInfo, or null when the package manager cannot tell. */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
