package com.drarivik.common.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

final class BroadcastShortcutInstaller extends ShortcutInstaller {
	private BroadcastShortcutInstaller() {
	}

	/**
	 * The tag is ignored. This is the only constructor callable outside the class.
	 */
	BroadcastShortcutInstaller(byte tag) {
		this();
	}

	@Override
	public final boolean install(Context context, ShortcutInfo shortcutInfo) {
		boolean ret = false;

		if (context != null && shortcutInfo != null) {
			// True only means the broadcast went out. Whether the launcher adds the shortcut is
			// not reported.
			Intent data = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			data.putExtra("duplicate", shortcutInfo.isDuplicate());
			data.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutInfo.getName());

			Parcelable icon = shortcutInfo.getIcon();
			// An icon of any other type, or null, sends the request without an icon extra.
			if (icon instanceof Intent.ShortcutIconResource) {
				data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			} else if (icon instanceof Bitmap) {
				data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			}
			data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutInfo.getIntent());
			context.sendBroadcast(data);
			ret = true;
		}
		return ret;
	}
}
