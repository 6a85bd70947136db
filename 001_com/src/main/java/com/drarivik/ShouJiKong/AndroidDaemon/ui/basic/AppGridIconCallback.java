/*
 * Links one image download back to the grid icon that asked for it. The loader passes the bitmap
 * to imageLoaded and compares the request's image id with the icon's current one. The icon view is
 * returned as the request's tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public class AppGridIconCallback implements ImageCallback {
	final AppGridItemView itemView;
	private AppIconView iconView;
	private int imageId;
	private int position = -1;
	
	@Override
	public void imageLoaded(CachedBitmap cachedBitmap){
		// A null bitmap leaves the icon as it is.
		if(null!=cachedBitmap){
			iconView.applyImage(imageId, cachedBitmap,position);
		}
	}
	
	@Override
	public boolean isDiscardPreImageRequest() {	
		if(imageId==iconView.getImageId()){
			return true;
		}
		return false;
	}

	@Override
	public Object getTag() {
		return iconView;
	}
	
	public AppGridIconCallback(AppGridItemView itemView,AppIconView iconView,int imageId,int position){
		this.itemView = itemView;
		this.position = -1;
		this.iconView = iconView;
		this.imageId = imageId;
		this.position = position;
	}
}
