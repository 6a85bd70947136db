/*
 * Shortcut check for com.nd.android.pandahome2 that fixes both the authority and the whole query
 * URI.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;
import android.net.Uri;

final class PandaHomeChecker extends DefaultShortcutChecker {

public PandaHomeChecker() {
    super("com.nd.android.pandahome2");
}

@Override
protected final Uri favoritesUri(String authority) {
    String uriStr = "content://" + "com.nd.android.launcher2.settings" + "/"
    + "com.nd.hilauncherdev" + "/favorites";
    return Uri.parse(uriStr);
}

@Override
protected final String providerAuthority(Context context, String launcherPkg) {
    return "com.nd.android.launcher2.settings";
}

}
