package com.drarivik.ShouJiKongService.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PhotoPreferences {

	private static SharedPreferences prefs = null;

	public static String updateTimeKey = "update_time";
	public static String recordTimesKey = "record_times";
	public static String isFirstKey = "is_first";

	public static void init(Context context) {

		prefs = context.getSharedPreferences("photo_preferences", Context.MODE_PRIVATE);
	}

	public static void putLong2(String key, long value) {

		prefs.edit().putLong(key, value).commit();
	}

	public static int getInt(String key) {

		return prefs.getInt(key, 0);
	}

	public static long getLong(String key) {

		return prefs.getLong(key, 0);
	}
}
