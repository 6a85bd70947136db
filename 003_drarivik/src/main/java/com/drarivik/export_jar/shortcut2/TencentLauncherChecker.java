/*
 * Shortcut check for com.tencent.launcher, with a fixed authority and queries against the item
 * table rather than favorites.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;
import android.net.Uri;

final class TencentLauncherChecker extends DefaultShortcutChecker {

public TencentLauncherChecker() {
    super("com.tencent.launcher");
}

@Override
protected final String providerAuthority(Context context, String launcherPkg) {
    return "com.tencent.qlauncher.LauncherProvider.txlauncher";
}

@Override
protected final Uri favoritesUri(String authority) {
    return Uri.parse("content://" + authority + "/item?notify=true");
}

}
