package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.net.Uri;

/**
 * Shortcut checker for the launcher package, using a fixed provider authority whatever the
 * arguments.
 */
class TencentLauncherProvider extends DefaultShortcutChecker {
	public TencentLauncherProvider() {
		super("com.tencent.launcher");
	}

	@Override
	protected String findProviderAuthority(Context context, String packageName) {
		return "com.tencent.qlauncher.LauncherProvider.txlauncher";
	}

	@Override
	protected Uri buildFavoritesUri(String mProviderAuthority) {
		return Uri.parse("content://" + mProviderAuthority + "/" + "item" + "?"
				+ "notify=true");
	}
}
