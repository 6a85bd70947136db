/*
 * Delivers an asynchronously loaded icon to one list row: getTag offers the icon view as the
 * request's tag, and a returned bitmap is applied with this app's id and the requested size, while
 * a null result leaves the view untouched.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class AppIconLoadCallback implements ImageCallback {
	final NeedAppItemView itemView;
	private int imageSize;
	private AppIconImageView iconView;
	private AppInfo2 app;

	public AppIconLoadCallback(NeedAppItemView itemview,
			AppIconImageView iconView, AppInfo2 app, int imageSize) {
		itemView = itemview;
		this.imageSize = -1;
		this.iconView = iconView;
		this.app = app;
		this.imageSize = imageSize;
	}

	@Override
	public Object getTag() {
		return iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// True when the view's expected id equals this app's id.
		return app.getId() == iconView.getExpectedId();
	}

	@Override
	public void imageLoaded(CachedBitmap request) {
		if (request != null) {
			// This is the same app id that isDiscardPreImageRequest compares with the view's
			// expected id.
			iconView.applyImage(app.getId(), request, imageSize);
		}
	}
}
