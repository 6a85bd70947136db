/*
 * Image-load callback that puts a loaded icon into one AppIconImageView for one app and list
 * position, ignoring null bitmaps.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class AppIconLoadCallback implements ImageCallback {

    final DownloadItemView owner;
    private int position = -1;
    private AppIconImageView iconView;
    private AppInfo appInfo;

    public AppIconLoadCallback(DownloadItemView downloadItemView, AppIconImageView iconView, AppInfo appInfo, int position) {
        this.owner = downloadItemView;
        this.iconView = iconView;
        this.appInfo = appInfo;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap cacheBmt) {
        if (cacheBmt != null) {
            iconView.applyImage(appInfo.getId(), cacheBmt, position);
        }
    }

    @Override
    public Object getTag() {
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True only while the view's expected id equals this app's id, compared with ==. Once the
        // view expects another app, the result is false.
        return (appInfo.getId()==iconView.getExpectedId()) ? true:false;
    }
}
