/*
 * Image-load callback that hands a loaded bitmap to one icon view, tagged with an image id and a
 * view id. The view itself is returned as the tag. A pre-image request is discarded only while the
 * view still expects this image id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class GameIconLoadListener implements ImageCallback {
	
	private AppIconImageView iconView;
	private int imageId;
	/**
	 * The -1 default is always replaced, because the only constructor assigns viewId.
	 */
	private int viewId = -1;
	
	public GameIconLoadListener(AppIconImageView iconView, int imageId, int viewId) {
		this.iconView = iconView;
		this.imageId = imageId;
		this.viewId = viewId;
	}

	@Override
	public void imageLoaded(CachedBitmap request) {
		// A null result leaves the view showing whatever image it already has.
		if (request != null) {
			iconView.applyImage(imageId, request, viewId);
		}
	}

	@Override
	public Object getTag() {
		return iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// This is true only when the view's expected id still equals the id captured at
		// construction.
		return imageId == iconView.getExpectedId();
	}
}
