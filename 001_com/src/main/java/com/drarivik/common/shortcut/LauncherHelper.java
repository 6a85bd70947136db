/*
 * Finds the package of the default home app and forwards shortcut creation and lookup to
 * ShortcutHelper for that launcher.
 */
package com.drarivik.common.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class LauncherHelper {
	protected static final String logTag = LauncherHelper.class.getSimpleName();

	private LauncherHelper() {
	}

	private static LauncherHelper instance = null;
    
    /**
     * Lazily builds the single instance under a class lock. The static methods below never use it.
     */
    public static LauncherHelper getInstance()
    {
        if (instance == null)
        {
            synchronized(LauncherHelper.class)
            {
                if (instance == null)
                	instance = new LauncherHelper();
            }
        }
        return instance;
    }
    
    /**
     * Returns null only for a null context. It returns an empty string when no home activity
     * resolves or resolution throws.
     */
    private static String getHomePackage(Context context) {
		if (context == null) {
			return null;
		}
		String homePkgName = "";
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo info = context.getPackageManager()
					.resolveActivity(
							intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (info != null && info.activityInfo != null) {
				homePkgName = info.activityInfo.packageName;
			}
		} catch (Exception e) {
		}

		return homePkgName;
	}
	
	public static boolean createShortcut(Context context, String shortcutTitle, String shortcutUrl) {
		// A new ShortcutHelper is built for each call, holding the given title and URL.
		String homePackage = getHomePackage(context); 
		ShortcutHelper helper = new ShortcutHelper(shortcutTitle, shortcutUrl);

		return helper.createShortcut(context, homePackage);
	}

	public static boolean hasShortcut(Context context) {
		String homePackage = getHomePackage(context); 
		// Looks for a shortcut with an empty name under the current home launcher.
		return ShortcutHelper.hasShortcut(context, homePackage, "");
	}
}
