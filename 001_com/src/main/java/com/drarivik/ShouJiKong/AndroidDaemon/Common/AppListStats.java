package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

/**
 * Counts of the apps on the phone, for choosing how the manage page presents itself.
 */
public class AppListStats {

	/** Number of apps the user installed (system apps not counted). */
	public static int getAppCount() {
		int count = 0;
		for (PackageInfo info : DaemonApplication.mContext.getPackageManager().getInstalledPackages(0)) {
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				count++;
			}
		}
		return count;
	}
}
