/*
 * Ties the inherited shortcut checker to one launcher package and overrides its provider lookup
 * with a fixed authority.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class MdeskLauncherConfig extends DefaultShortcutChecker {

	public MdeskLauncherConfig() {
		super("telecom.mdesk");
	}

	@Override
	protected String findProviderAuthority(Context context, String packageName) {
		return "telecom.mdesk.settings";
	}

}
