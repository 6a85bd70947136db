/*
 * Checks launcher favorites with the default query, but uses a fixed provider authority equal to
 * the launcher package instead of a permission-based lookup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

class BaiduFavoriteChecker extends DefaultFavoriteChecker {
	
	public BaiduFavoriteChecker() {
		super("com.baidu.launcher");
	}

	@Override
	protected String getProviderAuthority(Context context, String pkg) {
		return "com.baidu.launcher";
	}

}
