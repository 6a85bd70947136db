package com.drarivik.common.shortcut;

import android.content.Context;

final class Qihoo360LauncherChecker extends LauncherShortcutChecker {
	private static final String PACKAGE_LAUNCHER_QIHOO = "com.qihoo360.launcher";
	private static final String AUTHORITY_QIHOO = "com.qihoo360.launcher.settings";

	public Qihoo360LauncherChecker() {
		super(PACKAGE_LAUNCHER_QIHOO);
	}

	/**
	 * Fixed authority, so no scan of the launcher's providers is done.
	 */
	@Override
	protected final String findProviderAuthority(Context context, String launcherPackageName) {
		return AUTHORITY_QIHOO;
	}
}
