/*
 * Ties the inherited shortcut checker to one launcher package, with a fixed provider authority and
 * a favorites URI whose authority and path are both hard-coded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.net.Uri;

class PandaHomeLauncherConfig extends DefaultShortcutChecker {

	public PandaHomeLauncherConfig() {
		super("com.nd.android.pandahome2");
	}

	@Override
	protected String findProviderAuthority(Context context, String packageName) {
		return "com.nd.android.launcher2.settings";
	}

	/**
	 * The providerAuthority argument plays no part, so the URI stays the same even if the
	 * authority lookup changes.
	 */
	@Override
	protected Uri buildFavoritesUri(String providerAuthority) {
		return Uri.parse("content://com.nd.android.launcher2.settings/"
				+ "com.nd.hilauncherdev/favorites");
	}

}
