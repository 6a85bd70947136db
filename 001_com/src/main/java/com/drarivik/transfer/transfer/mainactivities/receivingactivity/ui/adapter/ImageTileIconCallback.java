package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.adapter;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.widget.KTransferImageView;

/**
 * Same stale-tile check as VideoTileIconCallback: the bitmap is set only if the tile still shows the
 * bean it was loaded for.
 */
class ImageTileIconCallback implements IconCallback {

	final ChildViewHolder holder;
	final KTransferImageView view;

	ImageTileIconCallback(ChildViewHolder holder,
			KTransferImageView view) {
		this.holder = holder;
		this.view = view;
	}

	@Override
	public void onIconLoaded(Bitmap bm, MediaBean thisInfo) {
		MediaBean viewInfo = (MediaBean) view.getTag();
		if (bm != null && viewInfo == thisInfo) {
			view.getImageView().setImageBitmap(bm);
		}
	}
}
