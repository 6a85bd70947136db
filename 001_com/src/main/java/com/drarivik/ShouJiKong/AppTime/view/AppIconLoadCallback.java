/*
 * Receives the result of an asynchronous icon load for one app-usage row. It passes the bitmap to
 * that row's icon view, along with the app id and the row index. The icon view also serves as the
 * request tag.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AppTime.bean.AppRunBean;

class AppIconLoadCallback implements ImageCallback 
{
	final AppUseTimesView owner;
	private AppIconImageView iconView;
	private int index = -1;
	private AppRunBean appRun;
	
	public AppIconLoadCallback(AppUseTimesView owner, AppIconImageView iconView, AppRunBean appRun, int idx) 
	{
		this.owner = owner;
		this.iconView = iconView;
		this.appRun = appRun;
		this.index = idx;
	}

	@Override
	public void imageLoaded(CachedBitmap cachedBitmap) 
	{
		// A null bitmap leaves the view unchanged.
		if (cachedBitmap != null) {
			iconView.applyImage(appRun.getId(), cachedBitmap, index);
		}
	}
	
	@Override
	public boolean isDiscardPreImageRequest() 
	{
		// True while the view still expects this app's id; the name suggests the loader uses this
		// to judge an earlier request.
		return (appRun.getId() == iconView.getExpectedId());
	}

	@Override
	public Object getTag() {
		return iconView;
	}
}
