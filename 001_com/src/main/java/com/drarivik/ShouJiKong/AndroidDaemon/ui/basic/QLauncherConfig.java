/*
 * Ties the inherited shortcut checker to one launcher package, with a fixed provider authority and
 * a favorites URI built from that authority.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.net.Uri;

class QLauncherConfig extends DefaultShortcutChecker {

	public QLauncherConfig() {
		super("com.tencent.qlauncher");
	}

	@Override
	protected String findProviderAuthority(Context context, String packageName) {
		return "com.tencent.qlauncher.LauncherProvider";
	}

	@Override
	protected Uri buildFavoritesUri(String providerAuthority) {
		// Builds a content URI on the given authority with the path /item and the query parameter
		// notify=true.
		return Uri.parse("content://" + providerAuthority + "/item?"
				+ "notify=true");
	}

}
