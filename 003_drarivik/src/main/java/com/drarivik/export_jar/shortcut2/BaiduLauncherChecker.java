/*
 * Shortcut check for com.baidu.launcher that skips the provider scan and uses the package name as
 * authority.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;

final class BaiduLauncherChecker extends DefaultShortcutChecker {

public BaiduLauncherChecker() {
    super("com.baidu.launcher");
}

@Override
protected final String providerAuthority(Context context, String launcherPkg) {
    return "com.baidu.launcher";
}

}
