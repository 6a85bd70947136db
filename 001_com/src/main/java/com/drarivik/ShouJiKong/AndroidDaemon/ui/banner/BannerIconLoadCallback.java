/*
 * Image-load callback for one banner icon: when a bitmap arrives, it is applied to the captured
 * AppIconImageView with the banner's id and list position. It also reports that view as its tag,
 * and tells the loader whether the view still expects this banner's id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * 图标加载完毕之后的回调
 * 
 */
public class BannerIconLoadCallback implements ImageCallback {

	final BannerTagItemView banner;
	private BannerData bannerData;
	private AppIconImageView iconView;
	private int position = -1;

	public BannerIconLoadCallback(final BannerTagItemView banner,
			final AppIconImageView view, final BannerData data, int pos) {
		this.banner = banner;
		position = -1;
		this.iconView = view;
		this.bannerData = data;
		// Position is fixed at construction and passed unchanged to every applyImage call.
		this.position = pos;
	}

	@Override
	public void imageLoaded(CachedBitmap cb) {

		// A null bitmap leaves the view as it was.
		if (cb != null) {
			int id = bannerData.getId();
			iconView.applyImage(id, cb, position);
		}
	}

	@Override
	public Object getTag() {
		return iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		int id = bannerData.getId();

		// True only while the view's expected id still equals this banner's id, for example 12 and
		// 12.
		if (id == iconView.getExpectedId()) {
			return true;
		}

		return false;
	}
}
