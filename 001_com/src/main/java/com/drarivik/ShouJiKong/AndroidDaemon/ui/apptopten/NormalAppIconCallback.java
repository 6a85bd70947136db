/*
 * Draws a loaded icon into one app row's icon view, keyed by the app's id and the row's list
 * position; a null bitmap leaves the current icon as it is. The icon view also serves as the
 * request tag, and an earlier request counts as discardable when the view already holds this app's
 * id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

public class NormalAppIconCallback implements ImageCallback {

    final NormalAppItemView  itemView;
	private AppIconImageViewNew iconView;
	private AppInfo appBean;
	private int position = -1;
	public NormalAppIconCallback(NormalAppItemView itemView, AppIconImageViewNew view, AppInfo appInfo,int position) {
		this.itemView = itemView;
		this.iconView = view;
		this.appBean = appInfo;
		this.position = position;
	}
	@Override
	public void imageLoaded(CachedBitmap bitmap) {
		if (bitmap != null) {
			iconView.applyImage(appBean.getId(), bitmap, position);
		}
	}

	@Override
	public Object getTag() {
		return iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// Compares ids only, so any request for the same app id on this view matches, whatever the
		// position.
		return appBean.getId() == iconView.getImageId();
	}
}
