/*
 * Uses the default favorites query with a fixed settings authority and a fixed favorites URI under
 * an extra path segment, ignoring the authority argument.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.net.Uri;

class PandaHomeFavoriteChecker extends DefaultFavoriteChecker {
	
	public PandaHomeFavoriteChecker() {
		super("com.nd.android.pandahome2");
	}

	@Override
	protected String getProviderAuthority(Context context, String pkg) {
		return "com.nd.android.launcher2.settings";
	}

	@Override
	protected Uri getFavoritesUri(String authority) {
		return Uri.parse("content://com.nd.android.launcher2.settings/com.nd.hilauncherdev/favorites");
	}

}
