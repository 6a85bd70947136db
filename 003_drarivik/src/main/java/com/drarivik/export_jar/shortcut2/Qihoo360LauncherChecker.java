/*
 * Shortcut check for com.qihoo360.launcher that skips the provider scan and queries the fixed
 * com.qihoo360.launcher.settings authority.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;

final class Qihoo360LauncherChecker extends DefaultShortcutChecker {

public Qihoo360LauncherChecker() {
    super("com.qihoo360.launcher");
}

@Override
protected final String providerAuthority(Context context, String launcherPkg) {
    return "com.qihoo360.launcher.settings";
}

}
