/*
 * Shortcut checker for one fixed launcher package whose provider authority equals its package
 * name, so no provider lookup is needed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class BaiduLauncherChecker extends DefaultShortcutChecker {
	public BaiduLauncherChecker() {
		super("com.baidu.launcher");
	}

	@Override
	protected String findProviderAuthority(Context context, String pkgName) {
		return "com.baidu.launcher";
	}
}
