package com.drarivik.common.shortcut;

import android.content.Context;
import android.net.Uri;

final class QLauncherChecker extends LauncherShortcutChecker {
	private static final String PACKAGE_LAUNCHER_QLAUNCHER = "com.tencent.qlauncher";
	private static final String AUTHORITY_QLAUNCHER = "com.tencent.qlauncher.LauncherProvider";

	public QLauncherChecker() {
		super(PACKAGE_LAUNCHER_QLAUNCHER);
	}

	/**
	 * Fixed authority, so the provider scan is skipped for this launcher.
	 */
	@Override
	protected final String findProviderAuthority(Context context, String launcherPackageName) {
		return AUTHORITY_QLAUNCHER;
	}

	/**
	 * This launcher keeps shortcuts in an item table, not favorites.
	 */
	@Override
	protected final Uri getFavoritesUri(String authority) {
		return Uri.parse("content://" + authority + "/item?" + "notify=true");
	}
}
