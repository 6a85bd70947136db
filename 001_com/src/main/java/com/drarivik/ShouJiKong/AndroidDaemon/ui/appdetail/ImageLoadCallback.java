package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ImageLoadListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.ImageRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * Puts a loaded icon into the recommend view, passing the app id and the view's position.
 */
class ImageLoadCallback implements ImageLoadListener {
	private AppIconImageView icon;
	private AppInfo2 appInfo;
    final AppdetailRecmdAppView recmdView;
	
	public ImageLoadCallback(final AppdetailRecmdAppView recmdView, AppIconImageView icon, AppInfo2 appInfo) {
		this.recmdView = recmdView;
		this.icon = icon;
		this.appInfo = appInfo;
	}

	@Override
	public void imageLoaded(ImageRequest request) {
		// A null request or icon is ignored.
		if (request != null && icon != null) {
			icon.showImage(appInfo.getId(), request, recmdView.position);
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
