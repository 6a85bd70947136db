package com.drarivik.transfer.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferenceHelper(Context context, String file, int mode) {
		if (context != null) {
		    try {
			prefs = context.getSharedPreferences(file, mode);
			editor = prefs.edit();
		    } catch (Exception e) {
		    	
		    }
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return (prefs != null) ? prefs.getBoolean(key, defaultValue)
				: defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		return (prefs != null) ? prefs.getInt(key, defaultValue)
				: defaultValue;
	}

	public long getLong(String key, long defaultValue) {
		return (prefs != null) ? prefs.getLong(key, defaultValue)
				: defaultValue;
	}

	public String getString(String key, String defaultValue) {
		return (prefs != null) ? prefs.getString(key, defaultValue)
				: defaultValue;
	}

	public void putBoolean(String key, boolean value) {
		if (editor != null) {
			editor.putBoolean(key, value);
		}
	}

	public void putInt(String key, int value) {
		if (editor != null) {
			editor.putInt(key, value);
		}
	}

	public void putLong(String key, long value) {
		if (editor != null) {
			editor.putLong(key, value);
		}
	}

	public void putString(String key, String value) {
		if (editor != null) {
			editor.putString(key, value);
		}
	}

	public boolean commit() {
		return (editor != null) ? editor.commit() : false;
	}
}
