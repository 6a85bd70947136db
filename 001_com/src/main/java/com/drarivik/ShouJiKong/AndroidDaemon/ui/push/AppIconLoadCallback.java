/*
 * Image-load callback that places a loaded icon into one AppIconImageView of a
 * PushListTemplateTopItemView item, identified by the app id and a slot index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class AppIconLoadCallback implements ImageCallback {

    private AppIconImageView iconView;
    final PushListTemplateTopItemView itemView;
    private AppInfo appBean;
    /**
     * Slot index passed on to applyImage. The constructor first sets it to -1 and then to its
     * index argument.
     */
    private int slotIndex;
    public AppIconLoadCallback(PushListTemplateTopItemView aView,
            AppIconImageView iconView, AppInfo appBean, int index) {
        itemView = aView;
        slotIndex = -1;
        this.iconView = iconView;
        this.appBean = appBean;
        slotIndex = index;
    }

    @Override
    public void imageLoaded(CachedBitmap cachedbitmap) {
        // A null result means nothing arrived, so the view is left unchanged.
        if (cachedbitmap != null) {
            iconView.applyImage(appBean.getId(), cachedbitmap, slotIndex);
        }
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // Returns true while the view still expects this app's id.
        if (appBean.getId() == iconView.getExpectedId()) {
            return true;
        }
        return false;
    }
    
    @Override
    public Object getTag() {
        
        // The icon view itself serves as the request's tag.
        return iconView;
    }

}
