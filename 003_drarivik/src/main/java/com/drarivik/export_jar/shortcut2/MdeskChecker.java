/*
 * Shortcut check for telecom.mdesk that skips the provider scan and queries the fixed
 * telecom.mdesk.settings authority.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;

final class MdeskChecker extends DefaultShortcutChecker {

public MdeskChecker() {
    super("telecom.mdesk");
}

@Override
protected final String providerAuthority(Context context, String launcherPkg) {
    return "telecom.mdesk.settings";
}

}
