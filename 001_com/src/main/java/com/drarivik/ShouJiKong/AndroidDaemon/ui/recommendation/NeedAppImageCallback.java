/*
 * Receives a loaded icon for a NeedAppItemView row's AppIconImageView and applies it when it is
 * non-null, with the app id and position given at creation; the icon view is the request's tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class NeedAppImageCallback implements ImageCallback {
    private AppIconImageView iconView;
    private AppInfo app;
    final NeedAppItemView itemView;
    private int position = -1;

    public NeedAppImageCallback(NeedAppItemView itemView, AppIconImageView iconView, AppInfo app, int position) {
        this.itemView = itemView;
        this.iconView = iconView;
        this.app = app;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap loadedImage) {
        if (loadedImage != null) {
            iconView.applyImage(app.getId(), loadedImage, position);
        }
    }

    @Override
    public Object getTag() {
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True only while the icon view's expected id is still this app's id, so a recycled view
        // bound to another app answers false.
        if (app.getId() == iconView.getExpectedId()) {
            return true;
        }
        return false;
    }
}
