/*
 * Applies a loaded icon to a KTransferAppView, but only when the bitmap is non-null and the view's
 * tag is still the bean it was loaded for, so a recycled view never shows another item's icon.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.listeners;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.widget.KTransferAppView;

class AppIconCallback implements IconCallback {

	final ReceivingAdapter adapter;
	final KTransferAppView view;
	
	AppIconCallback(ReceivingAdapter paramReceivingAdapter, KTransferAppView paramKTransferAppView) {
		this.adapter = paramReceivingAdapter;
		this.view = paramKTransferAppView;
	}

	@Override
	public void onIconLoaded(Bitmap iconBitmap, MediaBean appBean) {
		MediaBean localAppBean = (MediaBean) this.view.getTag();
		// The comparison is by reference, so an equal but different bean object is rejected too.
		if ((iconBitmap != null) && (localAppBean == appBean)) {
			this.view.setIconBitmap(iconBitmap);
		}
	}

}
