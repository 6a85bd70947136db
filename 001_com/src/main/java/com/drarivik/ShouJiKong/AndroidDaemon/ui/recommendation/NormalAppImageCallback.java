/*
 * Delivers a downloaded icon to an AppIconImageViewNew, using the app and list position captured
 * when the callback was built. getTag returns that view. isDiscardPreImageRequest compares the
 * captured app's id with the id the view currently reports.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

/**
 * 裸视图下载图标时的回调
 * @see RecommendationNormalAppItemView
 */
public class NormalAppImageCallback implements ImageCallback {
    final RecommendationNormalAppItemView itemView;
    private AppIconImageViewNew iconView;
    private AppInfo appInfo;
    private int position = -1;

    public NormalAppImageCallback(RecommendationNormalAppItemView itemView,
            AppIconImageViewNew iconView, AppInfo appInfo, int position) {
        this.itemView = itemView;
        this.iconView = iconView;
        this.appInfo = appInfo;
        this.position = position;
    }

    /**
     * Passes the app id and position captured at construction to applyImage. A null bitmap
     * is dropped.
     */
    @Override
    public void imageLoaded(CachedBitmap request) {
        // A null bitmap is ignored, so the view keeps whatever it already shows.
        if (request != null) {
            int appId = appInfo.getId();
            iconView.applyImage(appId, request, position);
        }
    }

    @Override
    public Object getTag() {
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // For example, app id 42 and getImageId() 42 give true; any other image id gives false.
        return appInfo.getId() == iconView.getImageId();
    }
}
