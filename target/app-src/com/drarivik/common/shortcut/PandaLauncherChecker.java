package com.drarivik.common.shortcut;

import android.content.Context;
import android.net.Uri;

final class PandaLauncherChecker extends LauncherShortcutChecker {
	private static final String PACKAGE_LAUNCHER_PANDA = "com.nd.android.pandahome2";
	private static final String AUTHORITY_PANDA = "com.nd.android.launcher2.settings";

	public PandaLauncherChecker() {
		super(PACKAGE_LAUNCHER_PANDA);
	}

	@Override
	protected final String findProviderAuthority(Context context, String launcherPackageName) {
		return AUTHORITY_PANDA;
	}

	/**
	 * Ignores the authority argument and always builds the URI from AUTHORITY_PANDA with its own
	 * path.
	 */
	@Override
	protected final Uri getFavoritesUri(String authority) {
		return Uri.parse("content://" + AUTHORITY_PANDA + "/com.nd.hilauncherdev/favorites");
	}
}
