/*
 * Callback handed to ImageLoader for one icon request. It keeps the target icon view, the app id
 * and the view id, so that a bitmap loaded later can be applied through applyImage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class ImageLoadCallback implements ImageCallback{
    private AppIconImageView iconView;
    private int appId;
    private int viewId = -1;
    
    public ImageLoadCallback(AppIconImageView iconView, int appId, int viewId) {
        this.iconView = iconView;
        this.appId = appId;
        this.viewId = viewId;
    }
    
    @Override
    public void imageLoaded(CachedBitmap cachedIcon) {
        // A null result is ignored, so the view keeps whatever image it shows at that moment.
        if (cachedIcon != null) {
            iconView.applyImage(appId, cachedIcon, viewId);
        }
    }

    @Override
    public Object getTag() {
        // The icon view itself serves as the request tag.
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True while the icon view still expects this callback's app id. Once loadIcon rebinds the
        // view to another app, it returns false.
        return this.appId == this.iconView.getExpectedId();
    }

}
