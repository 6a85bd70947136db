package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.net.Uri;

/**
 * Favorite checker for com.tencent.launcher: the same fixed provider authority and item table as
 * TencentLauncherProvider uses for shortcuts.
 */
class TencentLauncherFavoriteChecker extends DefaultFavoriteChecker {

	public TencentLauncherFavoriteChecker() {
		super("com.tencent.launcher");
	}

	@Override
	protected String getProviderAuthority(Context context, String pkg) {
		return "com.tencent.qlauncher.LauncherProvider.txlauncher";
	}

	@Override
	protected Uri getFavoritesUri(String authority) {
		return Uri.parse("content://" + authority + "/item?notify=true");
	}
}
