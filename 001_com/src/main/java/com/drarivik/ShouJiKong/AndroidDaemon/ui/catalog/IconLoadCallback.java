/*
 * Image-download callback that hands a loaded bitmap to one row's icon view, along with the
 * catalog bean's id and the row position. getTag ties the request to that view, and
 * isDiscardPreImageRequest returns true while the view still expects this bean's id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class IconLoadCallback implements ImageCallback {

	final JingPinCatalogListView owner;

	private AppIconImageView iconView;
	private CatalogBean bean;
	private int position = -1;

	public IconLoadCallback(JingPinCatalogListView owner,
			AppIconImageView iconView, CatalogBean bean, int position) {
		this.owner = owner;
		this.iconView = iconView;
		this.bean = bean;
		this.position = position;
	}

	@Override
	public void imageLoaded(CachedBitmap source) {
		if (source != null) {
			iconView.applyImage(bean.getId(), source, position);
		}
	}

	@Override
	public Object getTag() {
		return this.iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		return bean.getId() == this.iconView.getExpectedId();
	}

}
