/*
 * Shortcut check for com.fede.launcher that skips the provider scan and always queries the fixed
 * com.fede.launcher.settings authority.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;

final class FedeLauncherChecker extends DefaultShortcutChecker {

public FedeLauncherChecker() {
    super("com.fede.launcher");
}

@Override
protected final String providerAuthority(Context context, String launcherPkg) {
    return "com.fede.launcher.settings";
}

}
