/*
 * Ties the inherited shortcut checker to one launcher package and overrides its provider lookup
 * with a fixed authority string.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class Qihoo360LauncherConfig extends DefaultShortcutChecker {

	public Qihoo360LauncherConfig() {
		super("com.qihoo360.launcher");
	}

	/**
	 * Ignores both arguments and always returns the same authority.
	 */
	@Override
	protected String findProviderAuthority(Context context, String packageName) {
		return "com.qihoo360.launcher.settings";
	}

}
