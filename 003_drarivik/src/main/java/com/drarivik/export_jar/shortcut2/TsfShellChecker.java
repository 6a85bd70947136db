/*
 * Shortcut check for com.tsf.shell that skips the provider scan and queries the fixed
 * com.tsf.shell.settings authority.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;

final class TsfShellChecker extends DefaultShortcutChecker {

public TsfShellChecker() {
    super("com.tsf.shell");
}

@Override
protected final String providerAuthority(Context context, String launcherPkg) {
    return "com.tsf.shell.settings";
}

}
