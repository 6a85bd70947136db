/*
 * Image-load callback for one app icon in a recommendation item. A loaded bitmap is applied to the
 * icon view together with the app's id and list position. The icon view also serves as the
 * callback's tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

public class AppIconImageCallback implements ImageCallback {
    final RecommendationNormalAppItemView itemView;
    private AppIconImageViewNew iconView;
    private int position = -1;
    private AppInfo item;

    public AppIconImageCallback(RecommendationNormalAppItemView itemView,
                                AppIconImageViewNew img, AppInfo item, int position) {
        this.itemView = itemView;
        this.iconView = img;
        this.item = item;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap bmp) {
        // A null bitmap is ignored, and the icon keeps whatever it showed before.
        if (bmp != null) {
            int cardId = this.item.getId();
            this.iconView.applyImage(cardId, bmp, this.position);
        }
    }

    @Override
    public Object getTag() {
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True when the icon view's current image id equals this app's id.
        return this.item.getId() == iconView.getImageId();
    }
}
