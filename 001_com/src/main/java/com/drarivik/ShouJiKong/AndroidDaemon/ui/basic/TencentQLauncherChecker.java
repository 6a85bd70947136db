/*
 * Uses the default selection against a fixed provider authority and reads the launcher's item
 * table instead of favorites, keeping the notify=true parameter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.net.Uri;

class TencentQLauncherChecker extends DefaultFavoriteChecker {

	public TencentQLauncherChecker() {
		super("com.tencent.qlauncher");
	}

	@Override
	protected String getProviderAuthority(Context context, String pkg) {
		return "com.tencent.qlauncher.LauncherProvider";
	}

	@Override
	protected Uri getFavoritesUri(String authority) {
		return Uri.parse("content://" + authority + "/item?notify=true");
	}

}
