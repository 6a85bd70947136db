/*
 * Delivers a loaded icon bitmap to one AppIconImageView for one catalog entry, as the image
 * loader's callback. imageLoaded passes a non-null bitmap to the view with the stored position,
 * and getTag exposes that view. isDiscardPreImageRequest compares the entry id with the id the
 * view currently expects.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;

/**
 * 分类列表图标加载回调
 */

public class CatalogImageCallback implements ImageCallback {
    final NormalCatalogAdapter adapter;
    private AppIconImageView icon;
    private CatalogBean appInfo;
    private int position;

    public CatalogImageCallback(NormalCatalogAdapter a, AppIconImageView iconView, CatalogBean info, int pos) {
        adapter = a;
        position = -1;
        icon = iconView;
        appInfo = info;
        position = pos;
    }

    @Override
    public void imageLoaded(CachedBitmap rq) {

        if (rq != null) {
            // A null bitmap is ignored, so the view keeps whatever image loadIcon set earlier.
            icon.applyImage(appInfo.getId(), rq, position);
        }
    }

    @Override
    public Object getTag() {
        return icon;
    }

    /**
     * NormalCatalogAdapter.loadIcon calls setExpectedId with this entry's id before creating the
     * callback, so this stays true until the recycled view is rebound to a different entry.
     */
    @Override
    public boolean isDiscardPreImageRequest() {
        //如果是同一个图标，直接返回true，防止重复误加载
        return appInfo.getId() == icon.getExpectedId();
    }
}
