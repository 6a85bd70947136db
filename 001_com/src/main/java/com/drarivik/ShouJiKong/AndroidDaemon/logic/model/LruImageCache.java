package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

import android.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * ResourceCache's memory tier: images up to a byte budget, least recently used out first; an
 * image pushed out moves to the soft-reference tier, where it stays until memory runs low.
 */
class LruImageCache extends LruCache<String, CachedBitmap> {

	LruImageCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, CachedBitmap value) {
		return value.isRecycled() ? 1 : value.getBitmap().getByteCount();
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, CachedBitmap oldValue, CachedBitmap newValue) {
		if (evicted) {
			synchronized (ResourceCache.softCache) {
				ResourceCache.softCache.put(key, new SoftReference<CachedBitmap>(oldValue));
			}
		}
	}
}
