/*
 * Shortcut check for com.tencent.qlauncher with a fixed provider authority, querying its item
 * table instead of favorites.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;
import android.net.Uri;

final class QLauncherChecker extends DefaultShortcutChecker {

public QLauncherChecker() {
    super("com.tencent.qlauncher");
}

@Override
protected final String providerAuthority(Context context, String launcherPkg) {
    return "com.tencent.qlauncher.LauncherProvider";
}

@Override
protected final Uri favoritesUri(String authority) {
    return Uri.parse("content://" + authority + "/item?notify=true");
}

}
