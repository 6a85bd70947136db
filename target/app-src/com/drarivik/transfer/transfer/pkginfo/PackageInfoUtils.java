package com.drarivik.transfer.transfer.pkginfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageInfoUtils {

    /**
     * Returns null instead of throwing when either argument is null, the package is not installed,
     * or the package manager fails at runtime.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {

        if (context == null || packageName == null) {
            return null;
        }

        try {
            PackageInfo packageInfo = null;

            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Flags 0 fetch only the basic package fields.
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            // Package not installed
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
