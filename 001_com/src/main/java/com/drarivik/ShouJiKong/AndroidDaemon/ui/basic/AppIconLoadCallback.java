/*
 * Applies a loaded bitmap to one icon view; the view serves as the request tag, and the stored
 * icon id is compared with the view's current image id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public class AppIconLoadCallback implements ImageCallback {

    final AppGridItemView gridItemView;
    private AppIconView iconView;
    private int iconId;
    private int imageType = -1;

    public AppIconLoadCallback(AppGridItemView itemView, AppIconView iconView, int iconId2, int imageType) {
        this.gridItemView = itemView;
        this.iconView = iconView;
        this.iconId = iconId2;
        this.imageType = imageType;
    }

    @Override
    public void imageLoaded(CachedBitmap req) {
        if (req != null) {
            iconView.applyImage(iconId, req, imageType);
        }
    }

    @Override
    public Object getTag() {
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True while the view still reports the id this callback was created for; once the view
        // moves to another id this turns false.
        return iconId == iconView.getImageId();
    }
}
