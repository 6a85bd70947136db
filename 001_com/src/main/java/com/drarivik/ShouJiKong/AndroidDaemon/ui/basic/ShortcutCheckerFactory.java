/*
 * Picks a ShortcutChecker for a launcher package: each listed package gets its own checker class.
 * Any other name, including null or empty, gets a DefaultShortcutChecker built with that name,
 * which answers false when the name is empty.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.text.TextUtils;

public class ShortcutCheckerFactory {
	public static ShortcutChecker getShortcutChecker(Context context, String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			if ("com.baidu.launcher".equals(pkgName)) {
				return new BaiduLauncherChecker();
			} else if ("com.qihoo360.launcher".equals(pkgName)) {
				return new Qihoo360LauncherConfig();
			} else if ("com.nd.android.pandahome2".equals(pkgName)) {
                return new PandaHomeLauncherConfig();
            }else if("com.fede.launcher".equals(pkgName)){
            	return new FedeLauncherConfig();
            }else if("telecom.mdesk".equals(pkgName)){
            	return new MdeskLauncherConfig();
            }else if("com.tsf.shell".equals(pkgName)){
            	return new TsfShellConfig();
            }else if("com.tencent.qlauncher".equals(pkgName)){
            	return new QLauncherConfig();
            }else if("com.tencent.launcher".equals(pkgName)){
            	return new TencentLauncherProvider();
            }
		}

		// The fallback means a checker is always returned, so callers can call hasShortcut
		// directly.
		return new DefaultShortcutChecker(pkgName);
	}
}
