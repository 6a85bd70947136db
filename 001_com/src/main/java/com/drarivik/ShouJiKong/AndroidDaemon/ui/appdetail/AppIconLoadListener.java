/*
 * Image-loader callback that draws a loaded bitmap into one AppIconImageView. It uses the app
 * bean's id as the image id and the detail activity's view id as the request id. A null result
 * leaves the view unchanged.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * 应用详情页应用就Icon的获取
 * */
class AppIconLoadListener implements ImageCallback {

	private AppIconImageView icon;
	private AppBean2 appBean;
	final AppDetailActivity activity;


	public AppIconLoadListener(AppDetailActivity activity,
			AppIconImageView icon1, AppBean2 appBean2) {
		this.activity = activity;
		icon = icon1;
		appBean = appBean2;
	}

	@Override
	public void imageLoaded(CachedBitmap bmp) {
		if (bmp != null) {
			icon.applyImage(appBean.getAppId(), bmp, activity.getViewId());
		}
	}

	@Override
	public Object getTag() {
		return icon;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		return false;
	}

}
