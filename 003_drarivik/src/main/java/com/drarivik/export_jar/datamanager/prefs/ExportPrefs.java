/*
 * A static wrapper over one private SharedPreferences file for string values. init must run before
 * put or get, because both use the static prefs field, which is null until then; put writes
 * synchronously with commit.
 */
package com.drarivik.export_jar.datamanager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class ExportPrefs {
    private static SharedPreferences prefs = null;

    public static void init(Context ctx) {
        prefs = ctx.getSharedPreferences("exportImagepreferences", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static String get(String key, String dv) {
        return prefs.getString(key, dv);
    }
}
