package com.drarivik.base.report;

import android.os.Bundle;

import com.drarivik.stat.KInfocHelper;

/**
 * Reports that a downloaded component (dex jar) replaced the current one: its name and the old and
 * new versions, sent as a statistics data record.
 */
public class ComptUpdateReporter {
	public static void report(String jarName, int oldVersion, int newVersion) {
		Bundle bundle = new Bundle();
		bundle.putString("compt", jarName);
		bundle.putInt("oldver", oldVersion);
		bundle.putInt("newver", newVersion);
		KInfocHelper.reportData(bundle);
	}
}
