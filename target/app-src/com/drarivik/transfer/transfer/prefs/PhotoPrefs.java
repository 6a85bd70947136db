package com.drarivik.transfer.transfer.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key names are public so callers can use them. sPrefs stays null until init(Context) runs.
 */
public class PhotoPrefs {
    private static SharedPreferences sPrefs = null;

    /**
     * 相册上次更新的时间
     */
    public static String updateTimeKey = "update_time";
    public static String recordTimesKey = "record_times";
    public static String isFirstKey = "is_first";

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences("photo_preferences",
                android.content.Context.MODE_PRIVATE);
    }
}
