/*
 * Image loader callback that puts a loaded bitmap into a grid cell's KImageView. The view's tag is
 * read as the TransferFileBean it currently shows.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui;

import android.graphics.Bitmap;

import com.drarivik.transfer.bean.TransferFileBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader.NativeImageCallBack;
import com.drarivik.transfer.transfer.widget.KImageView;

class ThumbImageCallback implements NativeImageCallBack {
	final KImageView iv;
	final RecvFileAdapter adapter;
	ThumbImageCallback(RecvFileAdapter adp, KImageView imageView) {
		this.iv = imageView;
		this.adapter = adp;
	}

	@Override
	public void onImageLoader(Bitmap bitmap, String path) {
		TransferFileBean ti = (TransferFileBean) iv.getTag();
		String tiPath = ti.getPath();

		// The bitmap is applied only when the loaded path matches the bean now tagged on the view,
		// so a load that finishes after the view shows another file is dropped.
		if (bitmap != null && path != null && path.equals(tiPath)) {
			iv.setImageBitmap(bitmap);
		}
	}
};
