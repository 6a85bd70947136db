/*
 * Sets a loaded thumbnail on a video tile only while the tile's tag is still the MediaBean the
 * load began for. A tile recycled for another bean, or a null bitmap, leaves the image as it is.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.adapter;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.widget.KTransferImageView;

class VideoTileIconCallback implements IconCallback {

	final ChildViewHolder holder;
	final KTransferImageView view;

	VideoTileIconCallback(ChildViewHolder holder,
			KTransferImageView view) {
		this.holder = holder;
		this.view = view;
	}

	@Override
	public void onIconLoaded(Bitmap bm, MediaBean thisInfo) {
		// 因为异步加载缩略图，可能出现异步回调时适配器中对应的view已经被重用的情况
		MediaBean viewInfo = (MediaBean) view.getTag();
		if (bm != null && viewInfo == thisInfo) {
			view.getImageView().setImageBitmap(bm);
		}
	}
}
