package com.drarivik.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one SharedPreferences file with a single shared editor. Puts are only staged until
 * commit().
 */
public class SharedPrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SharedPrefs(Context context, String spfName) {
        // A null context or a failed lookup leaves both fields null. Gets then return their
        // defaults, puts do nothing and commit returns false.
        if (context != null) {
            try {
                prefs = context.getSharedPreferences(spfName, Context.MODE_PRIVATE);
                editor = prefs.edit();
            } catch (Exception ce) {
            }
        }
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return (prefs != null) ? prefs.getBoolean(key, defValue) : defValue;
    }

    public final int getInt(String key, int defValue) {
        return (prefs != null) ? prefs.getInt(key, defValue) : defValue;
    }

    public final long getLong(String key, long defValue) {
        return (prefs != null) ? prefs.getLong(key, defValue) : defValue;
    }

    public final String getString(String key, String defValue) {
        return (prefs != null) ? prefs.getString(key, defValue) : defValue;
    }

    public final void putBoolean(String key, boolean value) {
        if (editor != null) editor.putBoolean(key, value);
    }

    public final void putInt(String key, int value) {
        if (editor != null) editor.putInt(key, value);
    }

    public final void putLong(String key, long value) {
        if (editor != null) editor.putLong(key, value);
    }

    public final void putString(String key, String value) {
        if (editor != null) editor.putString(key, value);
    }

    /**
     * Writes the staged puts synchronously. Reads through prefs do not see staged values until
     * this runs.
     */
    public final boolean commit() {
        return (editor != null) ? editor.commit() : false;
    }
}
