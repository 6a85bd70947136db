package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small package queries for the list pages.
 */
public class CommUtils {

    /** The installed version code of the package, or 0 when it is not installed. */
    public static int getVersionCode(String packageName, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
