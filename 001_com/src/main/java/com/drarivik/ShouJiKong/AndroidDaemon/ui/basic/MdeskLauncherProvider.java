/*
 * Passes telecom.mdesk to DefaultFavoriteChecker and answers every authority query with
 * telecom.mdesk.settings, ignoring the context and package given.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class MdeskLauncherProvider extends DefaultFavoriteChecker {
    public MdeskLauncherProvider() {
        super("telecom.mdesk");
    }

    @Override
    protected String getProviderAuthority(Context context, String launcherPkg) {
        return "telecom.mdesk.settings";
    }
}
