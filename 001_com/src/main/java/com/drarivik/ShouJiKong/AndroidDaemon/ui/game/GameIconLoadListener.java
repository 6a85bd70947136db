package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.image.ImageRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.loader.ImageLoadCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * Applies a loaded icon to one view under a fixed image id and view id.
 */
class GameIconLoadListener implements ImageLoadCallback {
	
	private AppIconImageView iconView;
	private int imageId;
	private int viewId = -1;
	
	public GameIconLoadListener(AppIconImageView iconView, int imageId, int viewId) {
		this.iconView = iconView;
		this.imageId = imageId;
		this.viewId = viewId;
	}

	@Override
	public void imageLoaded(ImageRequest request) {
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
		// True only while the view still carries this listener's image id.
		return imageId == iconView.getRequestId();
	}
}
