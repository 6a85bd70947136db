package com.drarivik.export_jar.shortcut2;

import android.content.Context;

/**
 * Implementations report false rather than throwing when the launcher cannot be queried.
 */
public interface ShortcutChecker {

boolean hasShortcut(Context context, String appName, String label);

}
