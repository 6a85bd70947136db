/*
 * Returns true only when the AppStats guide counter equals zero.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.guide;

import com.drarivik.base.stats.AppStats;

public class GuideState {
	// 计数为 0 时需要显示 guide 页面
	public static boolean isGuideNeeded() {
		return (0 == AppStats.getInstance().getGuideCounter());
	}
}
