/*
 * Asks UiInstance to start an activity with fixed arguments from the given activity; a null
 * activity is ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.guide;

import android.app.Activity;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

public class GuideLauncher {
	// 对外调用接口
	public static void showGuide(final Activity activity) {
		if (null != activity) {
			UiInstance.getInstance().startActivity(52, -1, null, null, activity);
		}
	}
}
