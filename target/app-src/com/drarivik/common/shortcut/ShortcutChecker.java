package com.drarivik.common.shortcut;

import android.content.Context;

public interface ShortcutChecker {
	/**
	 * True when the launcher has a row titled key whose intent contains actionFilter.
	 */
	boolean checkShortcut(Context context, String key, String actionFilter);
}
