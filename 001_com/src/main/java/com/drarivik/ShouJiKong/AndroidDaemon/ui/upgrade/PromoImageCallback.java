/*
 * Receives the result of a promo image load. A returned bitmap is drawn into the held image view
 * at its index, while a missing bitmap asks the promo card to retry the load.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

class PromoImageCallback implements ImageCallback {
	private ImageView imageView;
	private int imageIndex = -1;
	private int maxRetries = 0;
	final UpgradePromoCard owner;

	public PromoImageCallback(UpgradePromoCard outer, ImageView iconView,
			int index, int retries) {
		owner = outer;
		imageIndex = -1;
		maxRetries = 0;
		imageView = iconView;
		imageIndex = index;
		maxRetries = retries;
	}

	@Override
	public Object getTag() {
		return imageView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		return false;
	}

	@Override
	public void imageLoaded(CachedBitmap cb) {
		if (imageView == null) {
			return;
		}
		// The retries value goes to retryLoad as its source argument; UpgradePromoCard.loadImage
		// passes 16, which is the value retryLoad checks for.
		if (cb != null) {
			cb.showOnImageView(imageView, imageIndex);
		} else
			owner.retryLoad(maxRetries, imageIndex);
	}

}
