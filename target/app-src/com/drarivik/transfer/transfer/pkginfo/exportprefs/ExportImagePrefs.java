package com.drarivik.transfer.transfer.pkginfo.exportprefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ExportImagePrefs {
    private static SharedPreferences prefs = null;

    /**
     * Until this runs, prefs stays null; the file is private to this app.
     */
    public static void initPrefs(Context context) {
        final String EXPORT_IMAGE_PREFS_NAME = "export_image_preferences";
        prefs = context.getSharedPreferences(EXPORT_IMAGE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String idKey = "id";
}
