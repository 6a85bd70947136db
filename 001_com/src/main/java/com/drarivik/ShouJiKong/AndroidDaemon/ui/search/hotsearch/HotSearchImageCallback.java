/*
 * Receives asynchronously loaded icons for a HotSearchItemView and draws each non-null
 * CachedBitmap onto the ImageView it was built with.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch;

import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

class HotSearchImageCallback implements ImageCallback{
	
	private ImageView imageView;
	final HotSearchItemView itemView;
	public HotSearchImageCallback(HotSearchItemView itemView, ImageView imageView){
		this.itemView = itemView;
		this.imageView = imageView;
	}
	@Override
	public void imageLoaded(CachedBitmap obj) {
		if (obj != null)
		{
			obj.showOnImageView(imageView, 11);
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
