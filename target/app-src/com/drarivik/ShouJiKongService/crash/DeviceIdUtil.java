package com.drarivik.ShouJiKongService.crash;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {
	
	public static String getAndroidId(Context context) {
		String androidId = "";
		// Any Throwable, including one from a null context, yields an empty string.
		try {
			androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		} catch (Throwable e) {
			androidId = "";
		}
		return androidId;
	}
}
