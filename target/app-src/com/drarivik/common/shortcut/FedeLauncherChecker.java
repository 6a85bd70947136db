package com.drarivik.common.shortcut;

import android.content.Context;

final class FedeLauncherChecker extends LauncherShortcutChecker {
	private static final String PACKAGE_LAUNCHER_FEDE = "com.fede.launcher";
	private static final String AUTHORITY_FEDE = "com.fede.launcher.settings";

	public FedeLauncherChecker() {
		super(PACKAGE_LAUNCHER_FEDE);
	}

	/**
	 * Fixed authority, so no scan of the launcher's providers is done.
	 */
	@Override
	protected final String findProviderAuthority(Context context, String launcherPackageName) {
		return AUTHORITY_FEDE;
	}

}
