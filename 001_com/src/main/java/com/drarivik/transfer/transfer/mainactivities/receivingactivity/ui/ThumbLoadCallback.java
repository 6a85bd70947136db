package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui;

import android.graphics.Bitmap;

import com.drarivik.transfer.bean.TransferFileBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.widget.KImageView;

/**
 * Shows a loaded thumbnail in a receive-grid tile if the tile still shows that file.
 */
class ThumbLoadCallback implements NativeImageLoader.NativeImageCallBack {
	final RecvFileAdapter adapter;
	final KImageView view;

	ThumbLoadCallback(RecvFileAdapter adapter, KImageView view) {
		this.adapter = adapter;
		this.view = view;
	}

	@Override
	public void onImageLoader(Bitmap bitmap, String path) {
		Object tag = view.getTag();
		if (bitmap != null && tag instanceof TransferFileBean && path != null
				&& (path.equals(((TransferFileBean) tag).getPath()) || path.equals(((TransferFileBean) tag).getThumbPath()))) {
			view.setImageBitmap(bitmap);
		}
	}
}
