package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

/**
 * Checks whether a launcher's favorites hold a shortcut with the given title. pkgName names the
 * launcher.
 */
public interface  ShortcutChecker {
	public boolean hasShortcut(Context context, String pkgName, String name, String intentKeyword);
}
