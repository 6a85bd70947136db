/*
 * Ties the inherited shortcut checker to one launcher package and overrides its provider lookup
 * with a fixed authority.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class TsfShellConfig extends DefaultShortcutChecker {

	public TsfShellConfig() {
		super("com.tsf.shell");
	}

	@Override
	protected String findProviderAuthority(Context context, String packageName) {
		return "com.tsf.shell.settings";
	}

}
