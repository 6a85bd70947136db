/*
 * Checks whether a launcher already holds a shortcut by querying the launcher's content provider.
 * hasShortcut finds a provider authority in the package given to the constructor, builds a
 * favorites URI from it, and counts the rows that match a title and an intent substring.
 * Subclasses can override the authority, URI, selection or arguments. A missing authority, a null
 * cursor or a failed query all give false.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;

class DefaultShortcutChecker implements ShortcutChecker {
	private String packageName;

	public DefaultShortcutChecker(String pkgName) {
		this.packageName = pkgName;
	}

	/**
	 * The pkgName argument is not read; the package passed to the constructor decides which
	 * provider is queried, and an empty one returns false at once.
	 */
	@Override
	public boolean hasShortcut(Context context, String pkgName, String name,
			String intentKeyword) {
		boolean result = false;
		if (!TextUtils.isEmpty(packageName)) {
			final String auth = findProviderAuthority(context, packageName);
			if (!TextUtils.isEmpty(auth)) {
				final ContentResolver resolver = context.getContentResolver();
				try {
					final Cursor cursor = resolver.query(
							buildFavoritesUri(auth), null, getSelection(),
							getSelectionArgs(context, name, intentKeyword),
							null);

					if (cursor != null) {
						try {
							// Any matching row counts as present; the finally block closes the
							// cursor even if getCount throws.
							result = cursor.getCount() > 0;
						} finally {
							cursor.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	protected String getSelection() {
		return "title=? AND intent LIKE ?";
	}

	protected String[] getSelectionArgs(Context context, String name,
			String intentKeyword) {
		// A non-blank keyword replaces the title with the keyword_shortcut_title string and must
		// appear in the intent. Otherwise the given name is kept and the intent must contain this
		// app's own package name, so name "X" gives {"X", "%<own package>%"}.
		if (!StringUtil.isBlank(intentKeyword)) {
			name = context.getResources().getString(StringRes.keyword_shortcut_title);
		} else {
			intentKeyword = context.getPackageName();
		}

		return new String[] { name, "%" + intentKeyword + "%" };
	}

	protected Uri buildFavoritesUri(String auth) {
		return Uri.parse("content://" + auth + "/favorites?notify=true");
	}

	/**
	 * Providers are checked in order, read permission before write permission for each one. A
	 * package that is not installed, or that has no qualifying provider, gives null.
	 */
	protected String findProviderAuthority(Context context, String pkgName) {
		final PackageManager pm = context.getPackageManager();
		try {
			final ProviderInfo[] providers = pm.getPackageInfo(pkgName,
					PackageManager.GET_PROVIDERS).providers;
			if (providers != null && providers.length >= 1) {
				// 有读/写settings权限的provider才返回
				for (final ProviderInfo p : providers) {
					String permission = p.readPermission;
					if (!TextUtils.isEmpty(permission)
							&& permission.contains("READ_SETTINGS")) {
						return p.authority;
					}
					permission = p.writePermission;
					if (!TextUtils.isEmpty(permission)
							&& permission.contains("WRITE_SETTINGS")) {
						return p.authority;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
}
