/*
 * Two-tier bitmap cache made of static state. The first tier is an LruImageCache sized by init
 * from the app's memory class; the second is a soft-reference SoftLruMap of at most 30 entries,
 * guarded by synchronizing on it. Every entry is stored under "<prefix>_<key>", where buildKey
 * turns a type id into the prefix and parseTag turns the prefix back into the id, so trimByTag can
 * find all entries of one type. get checks the LRU tier first, then the soft tier, and moves a
 * live soft entry back into the LRU. Call init before anything else: put and get do nothing until
 * it runs, and the remove and trim methods use memoryCache without a null check.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.lang.ref.SoftReference;
import java.util.Set;

/**
 * 缓存管理器
 *
 */
public class ResourceCache {
    /**
     * Also used as the log tag by SoftLruMap when it evicts.
     */
    static String logTag = ResourceCache.class.getSimpleName();

    /** LRU 缓存 */
    private static LruImageCache memoryCache = null;
    /** 软引用缓存 */
    static SoftLruMap softCache = new SoftLruMap(30, 0.75f, true);
    /** 缓存大小上限 */
    private static int maxCacheBytes = 0;


    @SuppressLint("NewApi")
    public static void init(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // Fallback used when no ActivityManager is returned.
        int memClass = 24;
        if (am != null) {
            // getMemoryClass reports the per-app heap in megabytes; any exception is swallowed and
            // leaves the default of 24.
            try {
                memClass = am.getMemoryClass();
            } catch (Exception e) {
            }

            // A non-positive report is replaced by 12 so the size computed below stays positive.
            if (memClass <= 0) {
                memClass = 12;
            }
        }

        // Example: memClass 48 gives 1024*1024*48/6 = 8388608 bytes (8 MB).
        maxCacheBytes = 1024 * 1024 * memClass / 6; // 缓存上限为应用内存级别的六分之一
        // Caps the limit at 15 MB; memClass 96 would give 16 MB, so it becomes 15728640.
        if (maxCacheBytes > 15 * 1024 * 1024) {
            maxCacheBytes = 15 * 1024 * 1024;
        }

        memoryCache = new LruImageCache(maxCacheBytes);
    }

    /**
     * 缓存添加缓存对象
     *
     * @param id     缓存类型
     * @param key    文件标示符
     * @param bitmap 缓存对象
     */
    public static void put(int id, String key, CachedBitmap bitmap) {

        String entry = null;

        // A null key or null bitmap is ignored, as is any call made before init.
        if (key != null && bitmap != null) {
            if (memoryCache != null) {
                entry = buildKey(id, key);

                // buildKey returns null for ids outside 0..24, so such entries are never cached.
                if (entry != null) {
                    memoryCache.put(entry, bitmap);

                    Logger.e(logTag, "Cache_加入缓存:" + memoryCache.size()
                            + ", Key is:" + entry);
                }
            }
        }
    }

    /**
     * Maps a type id to its prefixed key: ids 0–4 keep their own number and ids 5–24 use id+1, so
     * id 7 with key "a.png" gives "8_a.png". Any other id yields null, which every caller treats
     * as "do nothing".
     */
    private static String buildKey(int id, String key) {
        String result = null;

        // 从类型5起前缀跳过编号5
        switch (id) {
            case 0:
                result = "0_" + key;
                break;
            case 1:
                result = "1_" + key;
                break;
            case 2:
                result = "2_" + key;
                break;
            case 3:
                result = "3_" + key;
                break;
            case 4:
                result = "4_" + key;
                break;
            case 5:
                result = "6_" + key;
                break;
            case 6:
                result = "7_" + key;
                break;
            case 7:
                result = "8_" + key;
                break;
            case 8:
                result = "9_" + key;
                break;
            case 9:
                result = "10_" + key;
                break;
            case 10:
                result = "11_" + key;
                break;
            case 11:
                result = "12_" + key;
                break;
            case 12:
                result = "13_" + key;
                break;
            case 13:
                result = "14_" + key;
                break;
            case 14:
                result = "15_" + key;
                break;
            case 15:
                result = "16_" + key;
                break;
            case 16:
                result = "17_" + key;
                break;
            case 17:
                result = "18_" + key;
                break;
            case 18:
                result = "19_" + key;
                break;
            case 19:
                result = "20_" + key;
                break;
            case 20:
                result = "21_" + key;
                break;
            case 21:
                result = "22_" + key;
                break;
            case 22:
                result = "23_" + key;
                break;
            case 23:
                result = "24_" + key;
                break;
            case 24:
                result = "25_" + key;
                break;

            default:
                break;
        }
        return result;

    }

    /**
     * Inverse of buildKey. It reads the text before the first "_" and maps prefixes 0–4 to
     * themselves and 6–25 to prefix-1; for example, "13_x" gives 12. It returns -1 for prefix 5,
     * for out-of-range numbers, for keys without "_" and for non-numeric prefixes.
     */
    private static int parseTag(String key) {
        int tag = -1;

        if (key != null) {
            // The first underscore is the right split point because generated prefixes are digits
            // only, so keys that contain underscores still parse.
            int index = key.indexOf("_");

            if (index >= 0) {
                String keyIndex = key.substring(0, index);

                try {
                    // A non-digit prefix, including the empty one from a key that starts with "_",
                    // throws here and leaves tag at -1.
                    int result = Integer.valueOf(keyIndex);

                    if (0 == result) {
                        tag = 0;

                    } else if (1 == result) {
                        tag = 1;

                    } else if (2 == result) {
                        tag = 2;

                    } else if (3 == result) {
                        tag = 3;

                    } else if (4 == result) {
                        tag = 4;

                    } else if (6 == result) {
                        tag = 5;

                    } else if (7 == result) {
                        tag = 6;

                    } else if (8 == result) {
                        tag = 7;

                    } else if (9 == result) {
                        tag = 8;

                    } else if (10 == result) {
                        tag = 9;

                    } else if (11 == result) {
                        tag = 10;

                    } else if (12 == result) {
                        tag = 11;

                    } else if (13 == result) {
                        tag = 12;

                    } else if (14 == result) {
                        tag = 13;

                    } else if (15 == result) {
                        tag = 14;

                    } else if (16 == result) {
                        tag = 15;

                    } else if (17 == result) {
                        tag = 16;
                    } else if (18 == result) {
                        tag = 17;
                    } else if (19 == result) {
                        tag = 18;
                    } else if (20 == result) {
                        tag = 19;
                    } else if (21 == result) {
                        tag = 20;
                    } else if (22 == result) {
                        tag = 21;
                    } else if (23 == result) {
                        tag = 22;
                    } else if (24 == result) {
                        tag = 23;
                    } else if (25 == result) {
                        tag = 24;
                    }
                } catch (NumberFormatException ex) {
                    Logger.e(logTag, "no expected result!");
                }

            }
        }

        return tag;
    }

    /**
     * 缓存get 方法
     *
     * @param id  缓存类型与文件格式有缓存对应
     * @param key 文件标示符
     * @return 返回 CacheBitmap 对象不存在返回null;
     */
    public static CachedBitmap get(int id, String key) {

        CachedBitmap result = null;

        if (key == null) {
            return null;
        }

        String entry = buildKey(id, key);

        if (entry == null) {
            return null;
        }

        if (memoryCache != null) {

            // A hit is moved to the most-recently-used position by the remove and put below.
            result = memoryCache.get(entry);

            if (result != null) {

                // 缓存LRU
                memoryCache.remove(entry);

                // 重新加入HashMap
                memoryCache.put(entry, result);

                Logger.e(logTag, "Cache_加载:tag:" + id + "key:" + entry
                        + " >> map size:" + memoryCache.size());

            } else {

                synchronized (softCache) {

                    SoftReference<CachedBitmap> value = softCache.get(entry);

                    if (value != null) {

                        // The soft reference may already have been cleared by the garbage
                        // collector, in which case this returns null.
                        result = value.get();

                        if (result != null) {

                            // 从软引用列表中重加入
                            put(id, key, result);
                            // Removing the soft entry after promoting it keeps the bitmap in only
                            // one tier.
                            softCache.remove(entry);
                            Logger.e(logTag, "Cache_加载__临时队列:tag:" + id + "kay:" + entry + " >> map size:" + softCache.size());

                        } else {
                            // A cleared reference is dropped so later lookups skip it.
                            softCache.remove(entry);
                            result = null;
                        }
                    }
                }

            }

        }

        return result;

    }

    /**
     * 从就缓存与 HashMap 中移除被引用的缓存对象
     *
     * @param id  缓存类型
     * @param key file String
     */
    static void removeEntry(int id, String key) {

        String entry = null;

        if (key == null) {
            return;
        }

        entry = buildKey(id, key);

        if (entry == null) {
            return;
        }

        // The bitmap is fetched before removal so its references can still be cleared afterwards.
        CachedBitmap old = memoryCache.get(entry);

        memoryCache.remove(entry);

        if (old != null) {

            old.clearReferences();

        }

        synchronized (softCache) {

            SoftReference<CachedBitmap> value = softCache.get(entry);

            CachedBitmap cached = value != null ? value.get() : null;

            if (cached != null) {
                cached.clearReferences();
                // The soft reference is cleared only after the bitmap it points to has released
                // its references.
                value.clear();
            }

            // Removed whether or not the referent was still alive.
            softCache.remove(entry);
        }

    }

    /**
     * 根据缓存类型清除所有缓存
     *
     * @param id 缓存类型
     */
    public static void trimByTag(int id) {

        CachedBitmap old = null;

        // Iterating a snapshot lets entries be removed from memoryCache inside the loop.
        Set<String> keys = memoryCache.snapshot().keySet();// copy of all cache keys

        for (String key : keys) {

            if (key != null) {

                int index = parseTag(key);
                // The -1 check stops a call with id -1 from matching keys that parseTag could not
                // read.
                if (index == id && index != -1) {

                    Logger.info(logTag,
                            "Cache_销毁:" + id + " map size:" + memoryCache.size());

                    old = memoryCache.get(key);

                    memoryCache.remove(key);

                    if (old != null) {
                        old.clearReferences();
                    }
                }

            }
        }

        synchronized (softCache) {
            // softCache is access-ordered, so its get reorders it; looping over this copy avoids a
            // ConcurrentModificationException when get and remove are called on the original.
            SoftLruMap cacheMap = new SoftLruMap(softCache);

            Set<String> softKeys = cacheMap.keySet();

            for (String key : softKeys) {
                {
                    int index = parseTag(key);
                    if (index == id && index != -1) {

                        Logger.info(logTag,
                                "Cache_销毁__临时队列:" + id + " map size:"
                                        + cacheMap.size());

                        SoftReference<CachedBitmap> value = softCache.get(key);

                        CachedBitmap cached = value != null ? value.get() : null;

                        if (cached != null) {
                            cached.clearReferences();
                            value.clear();
                        }

                        softCache.remove(key);
                    }
                }
            }
        }
    }

    /**
     * 根据缓存级别清除所有缓存<br\>
     * 备注：缓存级别参见，CachedBitmap 中的定义
     *
     * @param level 缓存级别
     */
    public static void trimByLevel(int level) {

        CachedBitmap old = null;

        Set<String> keys = memoryCache.snapshot().keySet();// copy of all cache keys

        for (String key : keys) {

            if (key != null) {

                old = memoryCache.get(key);

                if (old != null) {

                    if (old.removeReferences(level)) {
                        memoryCache.remove(key);
                        old.recycleIfUnused();

                        Logger.info(logTag,
                                "Cache_销毁:" + key + " map size:"
                                        + memoryCache.size());
                    }
                }

            }
        }

        synchronized (softCache) {
            SoftLruMap cacheMap = new SoftLruMap(softCache);

            Set<String> softKeys = cacheMap.keySet();

            for (String key : softKeys) {
                {
                    if (key != null) {

                        SoftReference<CachedBitmap> value = softCache.get(key);

                        CachedBitmap cached = value != null ? value.get() : null;

                        // removeReferences runs only when the referent is still alive, because of
                        // the short-circuit.
                        if (cached != null
                                && cached.removeReferences(level)) {
                            softCache.remove(key);
                            cached.recycleIfUnused();
                            value.clear();
                            Logger.info(logTag,
                                    "Cache_销毁__临时队列:" + key + " map size:"
                                            + cacheMap.size());
                        }
                    }
                }
            }
        }

        // Asks the VM to collect, so bitmaps released above can be reclaimed sooner.
        System.gc();

    }

    /**
     * 根据缓<br/>
     * 类型与文件标示符清除对应缓存对象<br\>
     * 备注：缓存级别参见，CachedBitmap 中的定义
     *
     * @param level 缓存级别
     * @param id 缓存类型
     * @param key 文件标示符
     */
    public static void trimEntry(int level, int id, String key) {

        CachedBitmap old = null;
        String entry = null;

        if (key == null) {
            return;
        }

        entry = buildKey(id, key);

        if (entry == null) {
            return;
        }

        old = memoryCache.get(entry);

        if (old != null) {

            if (old.removeReferences(level)) {
                memoryCache.remove(entry);
                old.recycleIfUnused();

                Logger.info(logTag,
                        "Cache_销毁:" + entry + " map size:"
                                + memoryCache.size());
            }
        }

        synchronized (softCache) {

            SoftReference<CachedBitmap> value = softCache.get(entry);

            CachedBitmap cached = value != null ? value.get() : null;

            if (cached != null
                    && cached.removeReferences(level)) {
                softCache.remove(entry);
                cached.recycleIfUnused();
                value.clear();
                Logger.info(logTag,
                        "Cache_销毁__临时队列:" + entry + " map size:"
                                + softCache.size());
            }
        }

    }

}
