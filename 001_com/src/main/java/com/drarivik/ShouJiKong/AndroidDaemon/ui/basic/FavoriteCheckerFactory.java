/*
 * Maps a launcher package name to the checker that knows its favorites provider, so callers need
 * only the package.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.text.TextUtils;

public class FavoriteCheckerFactory {
	
	/**
	 * Matches pkg exactly against a fixed set of known launchers; null, empty or unknown names
	 * fall back to DefaultFavoriteChecker, which for null or empty makes no query and reports
	 * false.
	 */
	public static FavoriteChecker createChecker(Context context, String pkg) {
		if (!TextUtils.isEmpty(pkg)) {
			if ("com.baidu.launcher".equals(pkg)) {
				return new BaiduFavoriteChecker();
			} else if ("com.qihoo360.launcher".equals(pkg)) {
				return new Qihoo360FavoriteChecker();
			} else if ("com.nd.android.pandahome2".equals(pkg)) {
				return new PandaHomeFavoriteChecker();
			} else if ("com.fede.launcher".equals(pkg)) {
				return new FedeFavoriteChecker();
			} else if ("telecom.mdesk".equals(pkg)) {
				return new MdeskLauncherProvider();
			} else if ("com.tsf.shell".equals(pkg)) {
				return new TsfFavoriteChecker();
			} else if ("com.tencent.qlauncher".equals(pkg)) {
				return new TencentQLauncherChecker();
			} else if ("com.tencent.launcher".equals(pkg)) {
				return new TencentLauncherFavoriteChecker();
			}
		}
		return new DefaultFavoriteChecker(pkg);
	}

}
