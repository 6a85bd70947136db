package com.drarivik.transfer.transfer.pkginfo.exportprefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the export (send) screens; initPrefs opens the file at application start.
 */
public class ExportPrefs {
    private static SharedPreferences prefs = null;

    public static void initPrefs(Context context) {
        prefs = context.getSharedPreferences("export_preferences", Context.MODE_PRIVATE);
    }
}
