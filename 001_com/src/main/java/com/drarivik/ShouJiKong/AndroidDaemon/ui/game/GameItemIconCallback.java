/*
 * Image-load callback for one recommended-app icon. When a bitmap arrives, it applies the bitmap
 * to the icon view under the bean's id and the owning fragment's catalog id. Null results are
 * ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class GameItemIconCallback implements ImageCallback {
	
	final GameRecommendFragment owner;
	private AppIconImageView iconView;
	private AppInfo bean;
	
	public GameItemIconCallback(GameRecommendFragment owner, AppIconImageView iconView, AppInfo bean) {
		this.owner = owner;
		this.iconView = iconView;
		this.bean = bean;
	}

    @Override
    public void imageLoaded(CachedBitmap request) {
        if (request != null) {
            // owner.catalogId is read when the image arrives, not when the callback was built, so
            // a catalog change in between applies the newer id.
            iconView.applyImage(bean.getId(), request, owner.catalogId);
        }
    }

    @Override
    public Object getTag() {
        return iconView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // Always false, unlike GameIconLoadListener, which compares expected ids.
        return false;
    }
}
