package com.drarivik.common.shortcut;

import android.content.Context;

public abstract class ShortcutInstaller {
	/**
	 * Returns whether the install request was issued.
	 */
	public abstract boolean install(Context context, ShortcutInfo shortcutInfo);
}
