/*
 * Finds the package of the launcher that handles the home intent and reports whether this app's
 * shortcuts are on it. putLauncherFlags chains getDefaultLauncherPackage, ShortcutCheckerFactory
 * and two hasShortcut queries, then writes the results into the caller's map.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

import java.util.Map;

public class HomeLauncherHelper {
	protected static final String TAG = HomeLauncherHelper.class
			.getSimpleName();
	
	private static HomeLauncherHelper instance = null;
	
	public static HomeLauncherHelper getInstance() {
		if (instance == null) {
			synchronized (HomeLauncherHelper.class) {
				if (instance == null) instance = new HomeLauncherHelper();
			}
		}
		return instance;
	}
	
	private HomeLauncherHelper () {
		
	}

	/*
	 * 获取默认的launcher包名.返回值为null,表示出错.返回值为"",表示没有定义默认的launcher.
	 */
	public static String getDefaultLauncherPackage(Context context) {
		if (context == null) {
			return null;
		}

		String name = "";
		try {
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Resolves the single activity the system would start for the home intent; any
			// exception is swallowed and leaves the empty name.
			final ResolveInfo res = context.getPackageManager()
					.resolveActivity(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (res != null && res.activityInfo != null) {
				name = res.activityInfo.packageName;
			}
		} catch (Exception e) {
		}
		return name;
	}

	/*
	 * 获取桌面快捷方式存在信息
	 *
	 * 该api需要在工作线程中调用.容易出现ANR.
	 */
	public void putLauncherFlags(Map<String, String> params, Context context) {
		String pkgName = getDefaultLauncherPackage(context);
		ShortcutChecker checker = ShortcutCheckerFactory.getShortcutChecker(
				context, pkgName);
		// Both checks pass an empty keyword, so the intent must contain this app's package name;
		// with no launcher package the default checker answers false.
		boolean searchShortcuted = checker.hasShortcut(context, pkgName,
				context.getString(StringRes.search_shortcut_title), "");
		boolean siteShortcuted = checker.hasShortcut(context, pkgName,
				context.getString(StringRes.sjzs_shortcut_title), "");
		
		// Flags use "1" for present and "2" for absent; dtgamebox is always "2".
		params.put("dtsearch",
				searchShortcuted ? "1" : "2");
		params.put("dtsjzs",
				siteShortcuted ? "1" : "2");
		params.put("dtgamebox", "2");
	}
}
