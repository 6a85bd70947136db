/*
 * Uses the default favorites query with a fixed settings-provider authority rather than the
 * permission-based lookup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class TsfFavoriteChecker extends DefaultFavoriteChecker {
	
	public TsfFavoriteChecker() {
		super("com.tsf.shell");
	}

	@Override
	protected String getProviderAuthority(Context context, String pkg) {
		return "com.tsf.shell.settings";
	}

}
