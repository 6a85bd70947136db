/*
 * Callback for one full-size image request from AppOriginalImageActivity, tied to a single page
 * position. It reads that page's holder to decide what to show. A delivered bitmap is applied
 * under key appId*10+position. Without one, a default image is decoded, cached under the same key
 * and applied, but only when no callbacks are still expected and no local thumbnail was found.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.graphics.Bitmap;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * 应用详情页应用大图的获取
 * */
class OriginalImageLoadListener implements ImageCallback {

	private AppIconImageView icon;
	private int requestId = -1;
	final AppOriginalImageActivity activity;
	
	private int position;
	private int appId;

	public OriginalImageLoadListener(AppOriginalImageActivity activity,
			AppIconImageView icon1,int requestId, int appId, int position) {
		this.activity = activity;
		icon = icon1;
		this.requestId = requestId;
		this.appId = appId;
		this.position = position;
	}

	@Override
	public void imageLoaded(CachedBitmap bmp) {
		// Late callbacks after onDestroy, or with a position outside the list, do nothing.
		if(activity.mOriginalImages == null || position < 0 || position >= activity.mOriginalImages.size()){
			
			return;
		}
		
		OriginalImageHolder holder = activity.mOriginalImages.get(position);
		
		if(holder != null){
			// pendingCount holds the callbacks still expected. A positive count is decremented and
			// the placeholder kept; at zero the placeholder is cleared. For example, with a cached
			// thumbnail, 1 drops to 0 on the first callback, and the next callback clears the
			// placeholder.
			if(holder.pendingCount <= 0){
				holder.bitmapView.setImageBitmap(null);
			}else{
				holder.pendingCount--;
			}
			// localReady is set when a thumbnail file was found, and it suppresses the default
			// image even when bmp is null.
			if(bmp != null || holder.localReady){
				if (bmp != null) {
					icon.applyImage(appId * 10 + position, bmp, requestId);
				}
			}else{
				
				if(holder.pendingCount <= 0){
					Bitmap b = BitmapUtils.decodeResourceSampled(DaemonApplication.mContext, DrawableRes.original_image_default);
					bmp = new CachedBitmap(b,
							requestId, "" + (appId * 10 +position), 7);
					if (bmp != null) {
						ResourceCache.put(7,
								"" + (appId * 10 +position), bmp);
						icon.applyImage(appId * 10 + position, bmp, requestId);
					}
				}
			}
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
