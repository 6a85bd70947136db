/*
 * Reports whether the current home launcher shows two of this app's shortcuts, writing the answers
 * into a request parameter map. getDefaultLauncherPackage resolves the home activity,
 * FavoriteCheckerFactory supplies a checker for that package, and putLauncherStatus records the
 * results as flags. Access goes through a lazily created shared instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

import java.util.Map;

public class LauncherStatusHelper {

	protected static final String TAG = LauncherStatusHelper.class
			.getSimpleName();

	private static LauncherStatusHelper instance = null;

	/**
	 * Creates the shared instance on first call; later calls return the same object.
	 */
	public static LauncherStatusHelper getInstance() {
		if (instance == null) {
			synchronized (LauncherStatusHelper.class) {
				if (instance == null) {
					instance = new LauncherStatusHelper();
				}
			}
		}

		return instance;
	}

	private LauncherStatusHelper() {

	}

	/**
	 * Returns null only for a null context; otherwise the package of the activity resolving a HOME
	 * intent as default, or an empty string when none resolves or the lookup throws.
	 */
	public static String getDefaultLauncherPackage(Context context) {

		if (context == null) {
			return null;
		}

		String defaultLauncherPkgString = "";
		try {
			PackageManager pm = context.getPackageManager();
			Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
			launcherIntent.addCategory(Intent.CATEGORY_HOME);

			ResolveInfo info = pm.resolveActivity(launcherIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (info != null && info.activityInfo != null) {
				defaultLauncherPkgString = info.activityInfo.packageName;
			}
		} catch (Exception e) {
		}
		return defaultLauncherPkgString;

	}

	public void putLauncherStatus(Map<String, String> params, Context context) {

		boolean d = false, s = false;

		String pkg = getDefaultLauncherPackage(context);

		// The empty pkg argument makes the selection args keep the given title and use this app's
		// own package, so each check looks for a shortcut with that title whose intent mentions
		// this app.
		d = FavoriteCheckerFactory.createChecker(context, pkg).hasFavorite(
				context, pkg, context.getString(StringRes.search_shortcut_title), "");
		s = FavoriteCheckerFactory.createChecker(context, pkg).hasFavorite(
				context, pkg, context.getString(StringRes.assistant_shortcut_title), "");

		// Flags use "1" for present and "2" for absent; the game box flag is always reported
		// absent.
		params.put("dtsearch", d ? "1" : "2");

		params.put("dtsjzs", s ? "1" : "2");

		params.put("dtgamebox", "2");

	}

}
