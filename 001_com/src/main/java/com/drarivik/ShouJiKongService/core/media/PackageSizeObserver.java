/*
 * Sends the storage sizes of a package to the client as JSON once the system reports them. It
 * writes packageName and codeSize directly. On Honeycomb and later it also reads the external size
 * fields by reflection. otherSize is the sum of cache, data, external cache and external data. For
 * example, cache 10, data 20, external cache 5 and external data 0 give an otherSize of 35. The
 * JSON string is sent with code 12307.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageSizeObserver extends IPackageStatsObserver.Stub {
    final AppDBManager manager;

    public PackageSizeObserver(AppDBManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        JSONObject data = new JSONObject();
        Long externalCodeSize = 0L;
        Long externalCacheSize = 0L;
        Long externalDataSize = 0L;

        try {
            data.put("packageName", pStats.packageName);
            data.put("codeSize", pStats.codeSize);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    // Read by reflection; if that fails, each external size stays at 0 and the
                    // totals are still sent.
                    Class<?> packageStats = Class
                            .forName("android.content.pm.PackageStats");
                    externalCodeSize = packageStats.getDeclaredField("externalCodeSize").getLong(pStats);
                    externalCacheSize = packageStats.getDeclaredField("externalCacheSize").getLong(pStats);
                    externalDataSize = packageStats.getDeclaredField("externalDataSize").getLong(pStats);
                } catch (Exception e) {
                    Logger.debug("::", e.toString());
                }
                data.put("externalCodeSize", externalCodeSize);
            }
            
            long cacheSize = pStats.cacheSize + pStats.dataSize;
            data.put("otherSize", externalCacheSize + cacheSize + externalDataSize);

            SocketUtils.sendString(12307,
                    data.toString());
        } catch (JSONException e) {
        }
    }
}
