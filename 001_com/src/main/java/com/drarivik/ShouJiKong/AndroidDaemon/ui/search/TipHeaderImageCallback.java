/*
 * Image-load callback that hands a loaded bitmap to an AppCardViewNew, together with an app id and
 * position. getTag exposes the card view. isDiscardPreImageRequest reports whether the card's
 * current id still equals this request's app id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class TipHeaderImageCallback implements ImageCallback {
    final SearchTipHeaderItem headerItem;
    private AppCardViewNew cardView;
    private AppInfo appInfo;
    private int position;

    public TipHeaderImageCallback(SearchTipHeaderItem headerItem, AppCardViewNew cardView, AppInfo appInfo, int position) {
        this.headerItem = headerItem;
        // The -1 is replaced a few lines later by the position argument.
        this.position = -1;
        this.cardView = cardView;
        this.appInfo = appInfo;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap tileBitmap) {
        // A null bitmap is ignored, leaving the card's current image in place.
        if (tileBitmap != null) {
            int appId = appInfo.getId();
            cardView.applyImage(appId, tileBitmap, position);
        }
    }

    @Override
    public Object getTag() {
        return cardView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        return appInfo.getId() == cardView.getCardId();
    }
}
