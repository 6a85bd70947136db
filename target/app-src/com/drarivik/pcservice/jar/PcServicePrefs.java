package com.drarivik.pcservice.jar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * init must run before any other method. prefs stays null until then, and every read or write
 * dereferences it.
 */
public class PcServicePrefs {
    private static SharedPreferences prefs = null;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("PcService_Prefs", Context.MODE_PRIVATE);
        Log.d("PCService", "PcServicePrefs->init : " + (prefs != null));
    }
    private static void putIntPref(String key, Integer value) {
        // apply writes to disk in the background, but getIntPref sees the new value at once.
        prefs.edit().putInt(key, value).apply();
    }

    private static int getIntPref(String key, int defval) {
        return prefs.getInt(key, defval);
    }

    public static void saveLastCopyVersion(int versionCode) {
        putIntPref("last_copy_jar_app_version_code", versionCode);
    }

    public static int getLastCopyVersion(int defVal) {
        return getIntPref("last_copy_jar_app_version_code", defVal);
    }

    public static void saveJarFileVersion(int versionCode) {
        putIntPref("jar_file_version_code", versionCode);
    }
}
