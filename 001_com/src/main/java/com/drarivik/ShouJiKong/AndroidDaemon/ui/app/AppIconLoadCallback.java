/*
 * Image-load callback that puts a loaded bitmap into one app's icon view, passing along that app's
 * id and the owning fragment's catalogId.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class AppIconLoadCallback implements ImageCallback {
    final RecommendationFragment owner;
    private AppIconImageView iconView;
    private AppInfo appInfo;

    public AppIconLoadCallback(RecommendationFragment outer, AppIconImageView appIconImageView, AppInfo appInfo) {
        owner = outer;
        iconView = appIconImageView;
        this.appInfo = appInfo;
    }

    @Override
    public void imageLoaded(CachedBitmap request) {
        // A null result leaves the icon view unchanged.
        if (request != null) {
            iconView.applyImage(appInfo.getId(), request, owner.catalogId);
        }
    }

    @Override
    public Object getTag() {
        // The target icon view itself is returned as this callback's tag.
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        return false;
    }

}
