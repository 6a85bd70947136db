package com.drarivik.ShouJiKong.AndroidDaemon.logic.cache;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * Keeps the image requests a page made, by the page's view id and a key, until the page goes away.
 */
public class ImageCacheHelper {
    private static final SparseArray<HashMap<String, Object>> requests = new SparseArray<HashMap<String, Object>>();

    public static synchronized void putRequest(int viewId, String key, Object request) {
        HashMap<String, Object> byKey = requests.get(viewId);
        if (byKey == null) {
            byKey = new HashMap<String, Object>();
            requests.put(viewId, byKey);
        }
        byKey.put(key, request);
    }

    public static synchronized void releaseByView(int viewId) {
        requests.remove(viewId);
    }
}
