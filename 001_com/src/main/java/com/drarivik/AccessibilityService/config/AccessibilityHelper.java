package com.drarivik.AccessibilityService.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the APK waiting for the accessibility auto-install (package name and file path) in the
 * preferences, so it survives while the user turns the service on in the system settings.
 */
public class AccessibilityHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("accessibility_install", Context.MODE_PRIVATE);
    }

    public static void setApkName(String apkName, Context context) {
        prefs(context).edit().putString("apk_name", apkName).apply();
    }

    public static String getApkName(Context context) {
        return prefs(context).getString("apk_name", null);
    }

    public static void setDownloadPath(String path, Context context) {
        prefs(context).edit().putString("download_path", path).apply();
    }

    public static String getDownloadPath(Context context) {
        return prefs(context).getString("download_path", null);
    }
}
