/*
 * Receives the result of an image request for one banner view. It shows the image on success and
 * asks the owning item to reload on failure.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

class ImageLoadCallback implements ImageCallback {
	final BannerItem2 owner;
	private ImageView imageView = null;
	private int position = -1;
	private int requestType = 0;

	public ImageLoadCallback(BannerItem2 owner, ImageView imageView, int positon, int requestType) {
		this.owner = owner;
		this.imageView = imageView;
		this.position = positon;
		this.requestType = requestType;
	}

	@Override
	public void imageLoaded(CachedBitmap bitmap) {
		if (imageView == null)
			return;

		if (bitmap != null) {
			bitmap.showOnImageView(imageView, position);
		} else {
			// Passes the stored request type to dispatchLoad. Only types 16 and 17 lead to another
			// load, each limited by its own counter.
			owner.dispatchLoad(requestType, position);
		}
	}

	@Override
	public Object getTag() {
		return imageView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		return false;
	}
}
