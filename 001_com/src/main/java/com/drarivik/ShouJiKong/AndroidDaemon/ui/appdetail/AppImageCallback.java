/*
 * Image-load callback for a recommendation row's app icon: when the bitmap arrives, it is applied
 * to the icon view under the app's id and the row's request key. The icon view is the request's
 * tag, and earlier requests are not discarded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class AppImageCallback implements ImageCallback {

	private AppInfo app;
	final AppdetailRecmdAppView view;
	private AppIconImageView iconView;

	public AppImageCallback(AppdetailRecmdAppView appView,
			AppIconImageView iconView, AppInfo app) {
		view = appView;
		this.iconView = iconView;
		this.app = app;
	}

	@Override
	public void imageLoaded(CachedBitmap bmp) {
		if (bmp != null) {
			if (iconView != null) {
				iconView.applyImage(app.getId(), bmp, view.requestKey);
			}
		}
	}

	@Override
	public Object getTag() {
		return iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		return false;
	}

}
