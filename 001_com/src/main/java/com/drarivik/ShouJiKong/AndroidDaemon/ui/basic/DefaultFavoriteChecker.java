/*
 * Decides whether a launcher's favorites table already holds a given shortcut by querying that
 * launcher's content provider. hasFavorite resolves an authority through getProviderAuthority,
 * builds the URI with getFavoritesUri, and filters rows by title and an intent substring from
 * getFavoritesSelection and getFavoritesSelectionArgs; any matching row means true. Subclasses
 * override these protected hooks for launchers whose provider or table differs.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class DefaultFavoriteChecker implements FavoriteChecker {

	/**
	 * Launcher package whose providers are searched for the favorites authority; subclasses with a
	 * fixed authority ignore it in getProviderAuthority.
	 */
	private String packageName;

	public DefaultFavoriteChecker(String pkg) {
		this.packageName = pkg;
	}

	@Override
	public boolean hasFavorite(Context context, String launcherPkg,
			String title, String pkg) {
		boolean exist = false;
		// Without a package or a resolved authority no query is made and the result stays false.
		if (!TextUtils.isEmpty(this.packageName)) {
			String authority = getProviderAuthority(context, this.packageName);
			if (!TextUtils.isEmpty(authority)) {
				ContentResolver contentResolver = context.getContentResolver();

				try {
					Cursor cursor = contentResolver.query(getFavoritesUri(authority), null,
							getFavoritesSelection(), getFavoritesSelectionArgs(context, title, pkg), null);
					if (cursor != null) {
						try {
							// Any row matching both the title and the intent pattern counts as an
							// existing shortcut.
							exist = cursor.getCount() > 0;
						} finally {
							cursor.close();
						}
					}
				} catch (Exception e) {
					// Any exception from the query is printed and leaves the result false.
					e.printStackTrace();
				}
			}
		}

		return exist;
	}
	
	protected String getFavoritesSelection() {
		return "title=? AND intent LIKE ?";
	}
	
	/**
	 * When pkg is non-blank, the given title is replaced by the shortcut_title string resource and
	 * pkg is kept; when blank, the title is kept and this app's own package name is used. The
	 * package is wrapped in % wildcards so LIKE matches it anywhere in the stored intent, e.g. pkg
	 * "a.b" gives "%a.b%".
	 */
	protected String[] getFavoritesSelectionArgs(Context context, String title, String pkg) {
		if (!StringUtil.isBlank(pkg)) {
			title = context.getResources().getString(StringRes.shortcut_title);
		} else {
			pkg = context.getPackageName();
		}
		
		return new String[] { title, "%" + pkg + "%" };
	}
	
	protected Uri getFavoritesUri(String authority) {
		return Uri.parse("content://" + authority + "/favorites?notify=true");
	}

	/**
	 * Walks pkg's providers in declared order and returns the first whose read permission contains
	 * READ_SETTINGS or, checked on that same provider, whose write permission contains
	 * WRITE_SETTINGS. Returns null when the package isn't installed or no provider qualifies,
	 * which makes hasFavorite report false.
	 */
	protected String getProviderAuthority(Context context, String pkg) {
		String authority = null;
		PackageManager pkgm = context.getPackageManager();
		try {
			ProviderInfo[] providers = pkgm.getPackageInfo(pkg,
					PackageManager.GET_PROVIDERS).providers;
			if (providers != null && providers.length >= 1) {
				for (ProviderInfo p : providers) {
					String authoritie = p.authority;
					String readPermission = p.readPermission;
					if (!TextUtils.isEmpty(readPermission)
							&& readPermission.contains("READ_SETTINGS")) {
						return authoritie;
					}

					String writePermission = p.writePermission;
					if (!TextUtils.isEmpty(writePermission)
							&& writePermission.contains("WRITE_SETTINGS")) {
						return authoritie;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return authority;
	}

}
