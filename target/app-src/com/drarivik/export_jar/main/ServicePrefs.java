package com.drarivik.export_jar.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 服务Prefs
 * 
 */
public final class ServicePrefs {
	private static SharedPreferences sharedPrefs = null;

	public static void init(Context context) {
		sharedPrefs = context.getSharedPreferences("servicepreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Needs init first. Stamps are stored in ms and compared in whole seconds: a gap over 86400 s
	 * either way counts, and no stamp (0) is always expired.
	 */
	public static boolean isStampExpired() {
		final long lastStamp = sharedPrefs.getLong("datestamp", 0);
		// 相差超过1天
		return Math.abs(System.currentTimeMillis() / 1000 - lastStamp / 1000) > 60 * 60 * 24;
	}

	public static void updateStamp() {
		final long currentStamp = System.currentTimeMillis();
		sharedPrefs.edit().putLong("datestamp", currentStamp).apply();
	}

}
