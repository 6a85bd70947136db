/*
 * Uses the default favorites query with a fixed settings-provider authority rather than the
 * permission-based lookup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class FedeFavoriteChecker extends DefaultFavoriteChecker {
	
	public FedeFavoriteChecker() {
		super("com.fede.launcher");
	}

	@Override
	protected String getProviderAuthority(Context context, String pkg) {
		return "com.fede.launcher.settings";
	}

}
