/*
 * Shows the award notification for a package once its icon load ends, with the bitmap when one
 * arrived and without one otherwise.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public class ServiceImageCallback implements ImageCallback {
    final WebViewService service;
    private String iconUrl;
    private String pkgName;
    private String filePath;
    
    public ServiceImageCallback(WebViewService service, String pkgName,
            String iconUrl, String filePath) {
        this.service = service;
        this.pkgName = pkgName;
        this.iconUrl = iconUrl;
        this.filePath = filePath;
    }
    
    @Override
    public void imageLoaded(CachedBitmap cachedbitmap) {
        // A failed load still shows the notification, only with a null bitmap.
        if (cachedbitmap == null) {
            NotificationUtil.showSendAwardNotification(pkgName, iconUrl, null, filePath);
        } else {
            NotificationUtil.showSendAwardNotification(pkgName, iconUrl, 
                    cachedbitmap.getBitmap(), filePath);
        }
    }
    
    @Override
    public boolean isDiscardPreImageRequest() {
        // Earlier requests are never discarded for this callback, and getTag gives no value to
        // match them by.
        return false;
    }

    @Override
    public Object getTag() {      
        return null;
    }

}
