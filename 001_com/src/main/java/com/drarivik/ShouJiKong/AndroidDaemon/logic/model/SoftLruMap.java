/*
 * Access-ordered map of soft references to cached bitmaps, capped at 30 entries. After each
 * insertion LinkedHashMap asks removeEldestEntry whether to drop the least recently accessed
 * entry; before that entry goes, its bitmap releases its references and the soft reference is
 * cleared.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * 软引用与HashMap
 */
class SoftLruMap extends LinkedHashMap<String, SoftReference<CachedBitmap>> {
    private static final long serialVersionUID = 1173791871939464793L;

    public SoftLruMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    /**
     * Copy constructor used by ResourceCache's trim methods to get a separate map to iterate.
     */
    public SoftLruMap(SoftLruMap oldSoftCache) {
        super(oldSoftCache);

    }

    /**
     * With 31 entries after a put, the eldest is removed; it is removed even when its referent has
     * already been collected.
     */
    @Override
    protected boolean removeEldestEntry(
            Map.Entry<String, SoftReference<CachedBitmap>> eldest) {

        boolean result = false;

        if (size() > 30) {

            SoftReference<CachedBitmap> old = eldest.getValue();

            CachedBitmap bitmap = old != null ? old.get() : null;
            if (bitmap != null) {
                bitmap.clearReferences();
                old.clear();

                // The size logged is that of ResourceCache.softCache, not of this map.
                Logger.e(ResourceCache.logTag, "Cache_销毁__临时队列:" + eldest.getKey() + " map size:" + ResourceCache.softCache.size());
            }

            result = true;
        }

        return result;
    }

}
