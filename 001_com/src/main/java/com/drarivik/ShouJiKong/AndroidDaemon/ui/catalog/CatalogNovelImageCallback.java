/*
 * Delivers a loaded icon bitmap to the icon view of one novel-catalog entry, which is backed by an
 * AppInfo2 bean rather than a CatalogBean. It keeps the item view that created it and uses the
 * icon view as its request tag. isDiscardPreImageRequest reports whether the bean's id still
 * matches the id the icon view expects.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class CatalogNovelImageCallback implements ImageCallback {

    private int position = -1;
    private AppIconImageView iconView;
    private AppInfo2 appBean;
    final CatalogNovelAppItemView itemView;

    public CatalogNovelImageCallback(CatalogNovelAppItemView itemView, AppIconImageView iconView, AppInfo2 appBean, int position) {
        this.itemView = itemView;
        this.iconView = iconView;
        this.appBean = appBean;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap request) {
        if (request != null) {
            iconView.applyImage(appBean.getId(), request, position);
        }
    }

    @Override
    public Object getTag() {
        return iconView;
    }

    
    @Override
    public boolean isDiscardPreImageRequest() {
        return appBean.getId() ==iconView.getExpectedId();
    }

}
