/*
 * Image-load callback that ties one loaded bitmap to one banner's icon view. getTag exposes the
 * icon view, isDiscardPreImageRequest compares the item's appId with the id the icon view
 * currently expects, and imageLoaded hands a non-null bitmap to the icon view together with that
 * appId and the stored position.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class BannerImageCallback implements ImageCallback {

    final BannerTagItemView tagView;
    private int position = -1;
    private AppIconImageView iconView;
    private BannerItem item;
    
    @Override
    public Object getTag() {
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        return item.appId == iconView.getExpectedId();
    }

    public BannerImageCallback(BannerTagItemView tagView,
            AppIconImageView iconView, BannerItem item, int position) {
        this.tagView = tagView;
        this.position = -1;
        this.iconView = iconView;
        this.item = item;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap request) {
        // A null result is ignored, so the view keeps whatever image it already shows.
        if (request != null) {
            final int itemId = item.appId;
            iconView.applyImage(itemId, request, position);
        }
    }

}
