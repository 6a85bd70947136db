package com.drarivik.transfer.transfer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {
	/**
	 * Returns null when an argument is null, when the package is not installed, or when the
	 * package manager throws a RuntimeException.
	 */
	public static PackageInfo getPackageInfo(Context context, String pkgName) {
		if (context == null || pkgName == null) {
			return null;
		}
		PackageInfo pkgInfo = null;
		try {
			PackageManager pkgManager = context.getPackageManager();
			if (pkgManager != null)
				pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		catch (RuntimeException re) {
			re.printStackTrace();
		}
		return pkgInfo;
	}
}
