/*
 * Delivers the result of an icon download to one catalog row. The loader gets the icon view
 * through getTag and asks isDiscardPreImageRequest whether the row still expects this app.
 * imageLoaded applies only a non-null bitmap, using the app id and position captured at
 * construction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogAppItem;

class ImageLoadCallback implements ImageCallback {
    private AppIconImageView iconView;

    private int position = -1;

    final TagCatalogAdapter adapter;

    private CatalogAppItem item;

    public ImageLoadCallback(TagCatalogAdapter adapter,
                             AppIconImageView iconView, CatalogAppItem item, int position) {
        this.adapter = adapter;
        this.iconView = iconView;
        this.item = item;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap bitmap) {
        if (bitmap != null)
            iconView.applyImage(item.getAppId(), bitmap, position);
    }

    @Override
    public Object getTag() {
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True only while the view's expected id still equals this item's app id, so it turns
        // false once the view has been rebound to another app.
        return item.getAppId() == iconView.getExpectedId();
    }
}
