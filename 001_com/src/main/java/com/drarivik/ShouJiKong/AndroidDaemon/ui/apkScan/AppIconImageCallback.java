/*
 * Image loader callback that places a loaded icon on one child row's icon view, using the item's
 * code and a stored index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class AppIconImageCallback implements ImageCallback {
	private AppIconImageView iconView;
	private DetailBean2 item;
	final GroupChildItemView itemView;
	private int index = -1;

	public AppIconImageCallback(GroupChildItemView itemView,
			AppIconImageView iconView, DetailBean2 item, int index) {
		this.itemView = itemView;
		this.iconView = iconView;
		this.item = item;
		this.index = index;
	}

	@Override
	public Object getTag() {
		// The icon view is the request's tag, tying the load to that view.
		return this.iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// Compares this item's code with the code the icon view currently expects.
		return this.item.getCode() == this.iconView.getExpectedId();
	}

	@Override
	public void imageLoaded(CachedBitmap bitmap) {
		// A null bitmap is ignored, and the view keeps what it already shows.
		if (bitmap != null) {
			this.iconView.applyImage(this.item.getCode(), bitmap,
					this.index);
		}
	}
}
