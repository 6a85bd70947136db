/*
 * Uses the default favorites query with a fixed settings-provider authority in place of the
 * permission-based lookup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class Qihoo360FavoriteChecker extends DefaultFavoriteChecker {
	
	public Qihoo360FavoriteChecker() {
		super("com.qihoo360.launcher");
	}

	@Override
	protected String getProviderAuthority(Context context, String pkg) {
		return "com.qihoo360.launcher.settings";
	}

}
