package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

public interface FavoriteChecker {
	
	/**
	 * True when the launcher lists a shortcut matching title and pkg.
	 */
	public boolean hasFavorite(Context context, String launcherPkg, String title, String pkg);

}
