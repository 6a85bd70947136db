/*
 * Draws the icon for one catalog entry once an asynchronous image load finishes, using the icon
 * view it was created for. The icon view also serves as the request tag. isDiscardPreImageRequest
 * reports whether the bean's id still equals the id the view expects, which loadIcon sets before
 * each request.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class CatalogImageCallback2 implements ImageCallback {

	private int position = -1;
	private AppIconImageView iconView;
	private CatalogBean appBean;
	final HomeCatalogAdapter adapter;

	public CatalogImageCallback2(HomeCatalogAdapter adapter2, AppIconImageView iconView, CatalogBean appBean, int position) {
		this.adapter = adapter2;
		this.iconView = iconView;
		this.appBean = appBean;
		this.position = position;
	}

	@Override
	public void imageLoaded(CachedBitmap request) {
		// A null bitmap leaves the view's current image unchanged.
		if (request != null) {
			iconView.applyImage(appBean.getId(), request, position);
		}
	}

	@Override
	public Object getTag() {
		return iconView;
	}

	
	@Override
	public boolean isDiscardPreImageRequest() {
		return appBean.getId() ==iconView.getExpectedId();
	}

}
