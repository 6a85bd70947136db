package com.drarivik.transfer.transfer.icon;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Recently used icons kept in memory, sized in kilobytes.
 */
class IconMemoryCache extends LruCache<String, Bitmap> {
	final IconLoader owner;

	IconMemoryCache(IconLoader owner, int maxKilobytes) {
		super(maxKilobytes);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}
}
