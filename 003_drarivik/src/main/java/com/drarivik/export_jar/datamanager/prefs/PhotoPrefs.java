/*
 * A static wrapper over a private SharedPreferences file for int and long values, where a missing
 * key reads back as 0. init must be called first, since every accessor uses the static prefs
 * field; writes commit synchronously, and a null Integer passed to putInt fails when it is
 * unboxed.
 */
package com.drarivik.export_jar.datamanager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PhotoPrefs {
    private static SharedPreferences prefs = null;

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void init(Context ctx) {
        prefs = ctx.getSharedPreferences("photopreferences", Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public static void putInt(String key, Integer value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static long getLong(String key) {
        return prefs.getLong(key, 0);
    }
}
