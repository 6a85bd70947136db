/*
 * Receives the asynchronous size result for one AppInfo, stores the summed sizes in it, and wakes
 * the engine worker that is waiting on that same AppInfo's monitor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

class PackageSizeObserver extends IPackageStatsObserver.Stub {

    /**
     * The engine that sent the request; this class only stores it and never reads it.
     */
    final PkgSizeCalculateEngine engine;
    private AppInfo appInfo;

    public PackageSizeObserver(PkgSizeCalculateEngine engine, AppInfo appInfo) {
        this.engine = engine;
        this.appInfo = appInfo;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        // A missing result, or one for a different package, is ignored, so the expanded flag is
        // not set by this call.
        if (pStats == null || pStats.packageName == null || appInfo == null
                || !pStats.packageName.equals(appInfo.getPkname())) {
            return;
        }
        long totalSize = 0;
        long codeSize = 0;
        long dataSize = 0;
        long cacheSize = 0;
        long externalCodeSize = 0;
        long externalDataSize = 0;
        long oldSize = 0;
        long patchSize = 0;
        codeSize = pStats.codeSize;
        dataSize = pStats.dataSize;
        cacheSize = pStats.cacheSize;
        // The external sizes are read only on new enough API levels and otherwise stay 0, so they
        // add nothing to the sums.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            externalCodeSize = pStats.externalCodeSize;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            externalDataSize = pStats.externalDataSize;
        }
        // The patch size is the code size alone, and the old size is everything else. For example,
        // code 10, data 5, cache 2 and external 3 give total 20, patch 10 and old 10.
        patchSize = codeSize;
        oldSize = dataSize + cacheSize + externalCodeSize + externalDataSize;
        totalSize = codeSize + dataSize + cacheSize + externalCodeSize
                + externalDataSize;
        appInfo.setSize(totalSize);
        appInfo.setPatchSize(patchSize);
        appInfo.setOldSize(oldSize);
        // The flag is set and notifyAll is called under the AppInfo monitor that getPackageSize
        // waits on, so the worker's isExpanded loop sees the change when it wakes.
        synchronized (appInfo) {
            appInfo.setExpanded(true);
            appInfo.notifyAll();
        }

    }

}
