package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.content.Context;

/**
 * Remembers whether the first-run guide has been shown (a flag in the app's preferences).
 */
public class StartupGuideUtil {
    private static final String PREFS = "startup_guide";
    private static final String KEY_SHOWN = "guide_shown";

    public static void markGuideShown(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, true).commit();
    }

    public static boolean isGuideShown(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SHOWN, false);
    }
}
