package com.drarivik.transfer.transfer.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sPrefs stays null until init(Context) has been called.
 */
public class ExportImagePrefs {
    private static SharedPreferences sPrefs = null;

    public static String idKey = "id";

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences("export_image_preferences",
                android.content.Context.MODE_PRIVATE);
    }
}
