package com.drarivik.ShouJiKongService.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class ExportImagePreferences {

	private static SharedPreferences prefs = null;

	public static String idKey = "id";

	public static void init(Context context) {

		prefs = context.getSharedPreferences("export_image_preferences", Context.MODE_PRIVATE);
	}

	public static void putString2(String key, String value) {

		prefs.edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {

		return prefs.getString(key, defValue);
	}
}
