package com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush;

import android.content.Context;

import com.drarivik.stat.KInfocHelper;

/**
 * Reports what became of a Xiaomi-pushed message (received, or shown as notification of a given
 * style) as a statistics record keyed by its push id.
 */
public class MiPushSender {
	public static void reportReceived(Context context, int pushId) {
		KInfocHelper.sendReport("mobile_m_mipush", "pushid=" + pushId + "&state=0");
	}

	public static void reportShow(Context context, int pushId, int style, String title) {
		KInfocHelper.sendReport("mobile_m_mipush", "pushid=" + pushId + "&state=" + style + "&title=" + title);
	}
}
