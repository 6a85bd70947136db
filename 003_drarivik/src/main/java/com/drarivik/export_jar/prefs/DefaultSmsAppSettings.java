package com.drarivik.export_jar.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the user's default SMS app while this app stands in for it during an SMS restore.
 */
public final class DefaultSmsAppSettings {
    private static final String KEY_REVERTING = "reverting_default_messaging_app_name";
    private static DefaultSmsAppSettings sInstance;
    private final SharedPreferences prefs;

    private DefaultSmsAppSettings(Context context) {
        prefs = context.getSharedPreferences("default_sms_app", Context.MODE_PRIVATE);
    }

    public static synchronized DefaultSmsAppSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultSmsAppSettings(context);
        }
        return sInstance;
    }

    /** Null clears it. */
    public void setRevertingPackage(String packageName) {
        prefs.edit().putString(KEY_REVERTING, packageName).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
