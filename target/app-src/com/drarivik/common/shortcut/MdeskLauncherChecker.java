package com.drarivik.common.shortcut;

import android.content.Context;

final class MdeskLauncherChecker extends LauncherShortcutChecker {
	private static final String PACKAGE_LAUNCHER_MDESK = "telecom.mdesk";
	private static final String AUTHORITY_MDESK = "telecom.mdesk.settings";

	public MdeskLauncherChecker() {
		super(PACKAGE_LAUNCHER_MDESK);
	}

	/**
	 * Fixed authority, so no scan of the launcher's providers is done.
	 */
	@Override
	protected final String findProviderAuthority(Context context, String launcherPackageName) {
		return AUTHORITY_MDESK;
	}
}
