/*
 * Receives a loaded bitmap for one app and applies it to that app's icon view, passing along the
 * app id and the row's requestKey.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class ImageLoadCallback implements ImageCallback {
	private AppIconImageView icon;
	private AppInfo2 appInfo;
    final AppdetailRecmdAppView recmdView;
	
	public ImageLoadCallback(final AppdetailRecmdAppView recmdView, AppIconImageView icon, AppInfo2 appInfo) {
		this.recmdView = recmdView;
		this.icon = icon;
		this.appInfo = appInfo;
	}

	@Override
	public void imageLoaded(CachedBitmap request) {
		// A null result or a missing icon view is ignored.
		if (request != null && icon != null) {
			// requestKey is read from the row when the image arrives, not when the callback was
			// created.
			icon.applyImage(appInfo.getId(), request, recmdView.requestKey);
		}	
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		return false;
	}

	@Override
	public Object getTag() {
		return icon;
	}

}
