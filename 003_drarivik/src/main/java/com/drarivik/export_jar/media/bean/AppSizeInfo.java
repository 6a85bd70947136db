/*
 * Holds size and metadata figures for one installed package and turns them into one of two JSON
 * shapes: a general record from toJson or a storage-only summary from toSummaryJson. Both writers
 * read the public fields as they stand, so callers fill the fields first and then call either
 * method. Nothing is cached between calls.
 */
package com.drarivik.export_jar.media.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public final class AppSizeInfo {

    public int flags = 0;
    public int versionCode = 0;
    public long lastUpTime = 0;
    public long appSize = 0;
    public long dataSize = 0;
    public long codeSize = 0;
    public long cacheSize = 0;
    public long extCodeSize = 0;
    public long extCacheSize = 0;
    public long extDataSize = 0;
    public boolean isSystem = false;
    public String name = "";
    public String pkgName = "";
    public String verName = "";
    public String shareUserId = "";
    public String appLabel = "";
    public String appIconPath = "";
    public long installTime = 0;

    /**
     * Renders a long as plain decimal text with Locale.ROOT, so digits never take locale-specific
     * forms. For example, 1048576 becomes "1048576", and the value travels as a JSON string rather
     * than a number.
     */
    private static String formatNumber(long size) {
        return String.format(Locale.ROOT, "%d", size);
    }

    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ver_code", versionCode);
            jsonObj.put("ver_name", verName);
            jsonObj.put("pkg_name", pkgName);
            jsonObj.put("name", name);
            jsonObj.put("flags", flags);
            jsonObj.put("app_size", formatNumber(appSize));
            // The same app size is written under both "app_size" and "size", so a reader looking
            // for either key gets the same string.
            jsonObj.put("size", formatNumber(appSize));
            jsonObj.put("data_size", formatNumber(dataSize));
            jsonObj.put("is_system", isSystem);
            jsonObj.put("share_user_id", shareUserId);
            jsonObj.put("last_up_time",
                    formatNumber(lastUpTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Sends only the package name and the storage figures. Cache and external sizes appear here
     * but not in toJson.
     */
    public JSONObject toSummaryJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pkg_name", pkgName);
            jsonObj.put("app_size", formatNumber(appSize));
            jsonObj.put("cache_size", formatNumber(cacheSize));
            jsonObj.put("data_size", formatNumber(dataSize));
            jsonObj.put("ext_code_size",
                    formatNumber(extCodeSize));
            jsonObj.put("ext_cache_size",
                    formatNumber(extCacheSize));
            jsonObj.put("ext_data_size",
                    formatNumber(extDataSize));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }
}
