/*
 * Applies a loaded thumbnail to a KTransferAppView only if the bitmap is non-null and the view's
 * tag is still the same bean object, so late results for recycled views are dropped.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.listeners;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.widget.KTransferAppView;

class ThumbIconCallback implements IconCallback {

	final ReceivingAdapter adapter;
	final KTransferAppView view;
	
	ThumbIconCallback(ReceivingAdapter paramReceivingAdapter, KTransferAppView paramKTransferAppView) {
		this.adapter = paramReceivingAdapter;
		this.view = paramKTransferAppView;
	}

	@Override
	public void onIconLoaded(Bitmap iconBitmap, MediaBean appBean) {
		MediaBean localAppBean = (MediaBean) this.view.getTag();
		if ((iconBitmap != null) && (localAppBean == appBean)) {
			this.view.setIconBitmap(iconBitmap);
		}
	}

}
