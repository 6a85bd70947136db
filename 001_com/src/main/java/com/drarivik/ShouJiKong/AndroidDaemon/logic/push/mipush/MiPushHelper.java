package com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush;

import android.content.Context;

import com.drarivik.stat.KInfocHelper;

/**
 * Reports the tap on a Xiaomi-pushed notification (its push id and popup id) as a statistics
 * record.
 */
public class MiPushHelper {
	public static void reportClick(Context context, int pushId, int popId, String title) {
		KInfocHelper.sendReport("mobile_m_mipush", "pushid=" + pushId + "&state=1&popid=" + popId + "&title=" + title);
	}
}
