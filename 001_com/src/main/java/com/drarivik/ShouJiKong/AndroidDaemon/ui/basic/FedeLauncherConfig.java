/*
 * Ties the inherited shortcut checker to one launcher package and overrides its provider lookup
 * with a fixed authority string.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class FedeLauncherConfig extends DefaultShortcutChecker {

	public FedeLauncherConfig() {
		super("com.fede.launcher");
	}

	/**
	 * Ignores both arguments and always returns the same authority.
	 */
	@Override
	protected String findProviderAuthority(Context context, String packageName) {
		return "com.fede.launcher.settings";
	}

}
