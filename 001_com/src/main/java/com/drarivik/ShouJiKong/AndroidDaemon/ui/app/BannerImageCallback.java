/*
 * Image loader callback for one banner image. A loaded bitmap is shown on its view at the row's
 * image size, and a null result is reported to the row with the request type so the row can retry.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

class BannerImageCallback implements ImageCallback {
	private ImageView imageView;
	final AppBannerItemView itemView;
	private int imageSize = -1;
	private int type = 0;

	public BannerImageCallback(AppBannerItemView itemView, ImageView imageView,
			int imageSize, int type) {
		this.itemView = itemView;
		this.imageView = imageView;
		this.imageSize = imageSize;
		this.type = type;
	}

	@Override
	public Object getTag() {
		return this.imageView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// Returns false for every request.
		return false;
	}

	@Override
	public void imageLoaded(CachedBitmap cached) {
		if (this.imageView != null) {
			if (cached != null) {
				cached.showOnImageView(this.imageView,
						this.imageSize);
			} else
				this.itemView.onImageLoadFailed(this.type, this.imageSize);
		}
	}
}
