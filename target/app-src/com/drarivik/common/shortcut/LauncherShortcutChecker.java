package com.drarivik.common.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.common.utils.StringUtils;

/**
 * Checks the launcher's favorites table through its content provider. Any failure counts as "no
 * shortcut".
 */
class LauncherShortcutChecker implements ShortcutChecker {
	private String launcherPackage;

	public LauncherShortcutChecker(String launcherPackage) {
		this.launcherPackage = launcherPackage;
	}

	@Override
	public final boolean checkShortcut(Context context, String shortcutName, String actionFilter) {
		boolean result = false;
		// With an empty package or no provider authority found, no query runs and the result is
		// false.
		if (!TextUtils.isEmpty(launcherPackage)) {
			String authority = findProviderAuthority(context, launcherPackage);
			if (!TextUtils.isEmpty(authority)) {
				ContentResolver contentResolver = context.getContentResolver();
				Cursor c = null;
				try {
					Uri CONTENT_URI = getFavoritesUri(authority);
					// A non-blank filter replaces the caller's title with the fixed one below. A
					// blank filter becomes this app's package name.
					if (!StringUtils.isBlank(actionFilter)) {
						shortcutName = "游戏";
					} else {
						actionFilter = context.getPackageName();
					}
					String where = "title=? AND intent LIKE ?";
					// LIKE with % on both sides matches the filter anywhere in the stored intent.
					// '_' and '%' in it act as wildcards.
					String[] args = new String[] { shortcutName, "%" + actionFilter + "%" };
					c = contentResolver.query(CONTENT_URI, null, where, args, null);
					if (c != null) {
						result = c.getCount() > 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}
		return result;
	}

	protected Uri getFavoritesUri(String authority) {
		return Uri.parse("content://" + authority + "/favorites?" + "notify=true");
	}

	/**
	 * Returns the first provider guarded by a READ_SETTINGS or WRITE_SETTINGS permission. Returns
	 * null if the package is missing or none qualifies.
	 */
	protected String findProviderAuthority(Context context, String pkgName) {
		String authority = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(pkgName, PackageManager.GET_PROVIDERS);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (info != null) {
			ProviderInfo[] providers = info.providers;
			if (providers != null && providers.length > 0) {
				for (ProviderInfo pi : providers) {
					String perm = pi.readPermission;
					if (!TextUtils.isEmpty(perm) && perm.contains("READ_SETTINGS")) {
						authority = pi.authority;
						break;
					}
					perm = pi.writePermission;
					if (!TextUtils.isEmpty(perm) && perm.contains("WRITE_SETTINGS")) {
						authority = pi.authority;
						break;
					}
				}
			}
		}
		return authority;
	}
}
