/*
 * Hands a downloaded icon to an AppIconImageViewNew for the AppInfo2 entry and list position
 * captured at construction. getTag returns that view. isDiscardPreImageRequest is true only while
 * the view reports the same id as the captured app.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

/**
 * 裸视图下载图标时的回调
 * 
 * @see RecommendationNormalAppItemViewNew
 */
public class NormalAppImageCallbackNew implements ImageCallback {
	final RecommendationNormalAppItemViewNew itemView;
	private AppIconImageViewNew iconView;
	private AppInfo2 appInfo;
	private int position = -1;

	public NormalAppImageCallbackNew(RecommendationNormalAppItemViewNew itemView, AppIconImageViewNew iconView,
			AppInfo2 appInfo, int position) {
		this.itemView = itemView;
		this.iconView = iconView;
		this.appInfo = appInfo;
		this.position = position;
	}

	/**
	 * Passes the captured app id and position to applyImage. A null bitmap is ignored.
	 */
	@Override
	public void imageLoaded(CachedBitmap request) {
		if (request != null) {
			int appId = appInfo.getId();
			iconView.applyImage(appId, request, position);
		}
	}

	@Override
	public Object getTag() {
		return iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// For example, an app id of 7 returns true only if getImageId() also returns 7.
		return appInfo.getId() == iconView.getImageId();
	}
}
