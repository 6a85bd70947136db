package com.drarivik.common.shortcut;

import android.content.Context;

final class TsfLauncherChecker extends LauncherShortcutChecker {
	private static final String PACKAGE_LAUNCHER_TSF = "com.tsf.shell";
	private static final String AUTHORITY_TSF = "com.tsf.shell.settings";

	public TsfLauncherChecker() {
		super(PACKAGE_LAUNCHER_TSF);
	}

	/**
	 * Fixed authority, so no scan of the launcher's providers is done.
	 */
	@Override
	protected final String findProviderAuthority(Context context, String launcherPackageName) {
		return AUTHORITY_TSF;
	}
}
