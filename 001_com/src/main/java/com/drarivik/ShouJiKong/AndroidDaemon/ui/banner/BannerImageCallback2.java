/*
 * Image callback for one banner ImageView. On success it shows the bitmap at the given position. A
 * null result instead makes the owner item dispatch a load event with reportCode and position.
 * getTag returns the view, which ties the callback to it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

class BannerImageCallback2 implements ImageCallback {
	final BannerItem2 owner;
	
	private ImageView imageView;
	private int position = -1;
	private int reportCode = 0;
	
	public BannerImageCallback2(BannerItem2 owner, ImageView imageView,
			int position, int reportCode) {
		this.owner = owner;
		this.imageView = imageView;
		this.position = position;
		this.reportCode = reportCode;
	}

	@Override
	public Object getTag() {
		return imageView;
	}

	@Override
	public void imageLoaded(CachedBitmap imageRequest) {
		// With no view, neither display nor failure reporting happens.
		if (imageView != null) {
			// 加载成功
			if (imageRequest != null) {
				imageRequest.showOnImageView(imageView, position);
			} else { // 加载失败
				// 图片加载失败处理，上报事件
				owner.dispatchLoad(reportCode, position);
			}
		}

	}

	/**
	 * 图片回调每次都执行，不跳过
	 */
	@Override
	public boolean isDiscardPreImageRequest() {
		return false;
	}

}
