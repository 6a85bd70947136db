/*
 * Fills a horizontal LinearLayout with one clickable image view per screenshot thumbnail URL of an
 * app, then centres the row with padding when it is narrower than the screen. Each view gets a
 * ScreenshotClickListener holding its index and is kept in a list. reloadThumbnails can later
 * reload every view in that list. Images come from ImageLoader: a cached bitmap is shown at once,
 * otherwise a default image stays until ScreenshotLoadCallback applies the result. On a mobile
 * network with image display disabled, a no-image placeholder is shown and no request is made.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import java.util.ArrayList;

public class ScreenshotGallery {
	Context context;
	private final String TAG = ScreenshotGallery.class.getSimpleName();
	private final ArrayList<AppIconImageView> thumbViews = new ArrayList<AppIconImageView>();
	private LinearLayout container;
	private AppBean2 appDetail;

	public ScreenshotGallery(LinearLayout view, Context context, AppBean2 appDetail) {
		container = view;
		this.context = context;
		this.appDetail = appDetail;
	}

	/**
	 * 加载缩略图
	 */
	public boolean addThumbnails() {
		boolean added = false;
		String[] thumbnails = null;
		// Screens wider than 480 pixels use the big thumbnail URLs. In every branch the full image
		// URLs are the fallback when the preferred thumbnail array is null.
		if (UiUtil.getScreenWidth() > 480) {
			if (null != appDetail.getBigThumbImgUrls()) {
				thumbnails = appDetail.getBigThumbImgUrls();
			} else {
				thumbnails = appDetail.getStrImageUrls();
			}
		} else if (320 >= UiUtil.getScreenWidth() && UiUtil.getScreenWidth() > 480) {
			if (null != appDetail.getSmallThumbImgUrls()) {
				thumbnails = appDetail.getSmallThumbImgUrls();
			} else {
				thumbnails = appDetail.getStrImageUrls();
			}
		} else {
			if (null != appDetail.getMiddleThumbImgUrls()) {
				thumbnails = appDetail.getMiddleThumbImgUrls();
			} else {
				thumbnails = appDetail.getStrImageUrls();
			}
		}
		// A null or empty URL array adds no views and returns false.
		if (thumbnails != null && thumbnails.length != 0) {
			int count = thumbnails.length;
			int thumbWidth = context.getResources().getDimensionPixelSize(DimenRes.screenshot_thumb_width);
			int thumbHeight = context.getResources().getDimensionPixelSize(DimenRes.screenshot_thumb_height);
			int mTotalLength = 0;
			for (int ix = 0; ix < count; ix++) {
				AppIconImageView iv = (AppIconImageView) View.inflate(context, LayoutRes.appdetail_screenshot_item, null);
				int leftMargin = 0;
				// Only the first thumbnail gets a left margin, so there is a margin at both ends
				// of the row and a single right margin between neighbours.
				if (ix == 0) {
					leftMargin += context.getResources().getDimensionPixelSize(DimenRes.screenshot_thumb_margin);
				}
				int rightMargin = context.getResources().getDimensionPixelSize(DimenRes.screenshot_thumb_margin);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
				param.setMargins(leftMargin, 0, rightMargin, 0);
				iv.setLayoutParams(param);
				loadThumbnail(iv, ix, appDetail);
				container.addView(iv, ix);
				// Tracks the row width for centring. For 3 thumbnails 100 px wide with a 10 px
				// margin: 120 + 110 + 110 = 340, and on a 480 px screen each side is padded by
				// (480 - 340) / 2 = 70.
				mTotalLength += leftMargin + thumbWidth + rightMargin;
				iv.setOnClickListener(new ScreenshotClickListener(this, appDetail, ix));
				// Views are kept in index order so reloadThumbnails can reload each one with its
				// own URL index.
				thumbViews.add(iv);
			}
			// When the row is as wide as the screen or wider, the container's padding is left
			// unchanged so the row can scroll.
			if (UiUtil.getScreenWidth() > mTotalLength) {
				container.setPadding((UiUtil.getScreenWidth() - mTotalLength) / 2, 0, (UiUtil.getScreenWidth() - mTotalLength) / 2, 0);
			}
			added = true;
		}
		return added;
	}

	/**
	 * 加载缩略图
	 */
	public void reloadThumbnails() {
		// Does nothing until addThumbnails has filled thumbViews.
		int size = thumbViews.size();
		for (int ix = 0; ix < size; ix++) {
			final AppIconImageView iv = thumbViews.get(ix);
			loadThumbnail(iv, ix, appDetail);
		}
	}
	
	/**
	 * The URL array is chosen by the same width test as in addThumbnails, so num indexes the array
	 * whose length set the number of thumbnails.
	 */
	private void loadThumbnail(AppIconImageView iv, int num, AppBean2 app) {
		if (iv != null && app != null) {
			if (!AppConfig.isImgDisplayEnabled()
					&& NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
				iv.setImageResource(DrawableRes.icon_screen_shot_no_image);
				Logger.log(TAG, "net is 2g or 3g ,don't load image!");
				return;
			}
			// Records which app this view now expects; ScreenshotLoadCallback compares against it
			// when deciding whether to drop an earlier request.
			iv.setExpectedId(app.getAppId());
			int requestId = -1;
			// The request id is the host BasicActivity's view id, or -1 for any other context.
			if (context instanceof BasicActivity) {
				requestId = ((BasicActivity) context).getViewId();
			}
			ScreenshotLoadCallback iconCallback = new ScreenshotLoadCallback(this, iv, app, requestId);
			CachedBitmap iconBmp;
			if (UiUtil.getScreenWidth() > 480) {
				if (null != app.getBigThumbImgUrls()) {
					// The image key is appId * 10 + num. For app id 7 and thumbnail 2 the key is
					// 72.
					iconBmp = ImageLoader.getInstance().loadImageByNumber(requestId, app.getBigThumbImgUrls()[num], app.getAppId() * 10 + num, 0, iconCallback, true);
				} else {
					iconBmp = ImageLoader.getInstance().loadImageByNumber(requestId, app.getStrImageUrls()[num], app.getAppId() * 10 + num, 0, iconCallback, true);
				}
			} else if(320 >= UiUtil.getScreenWidth() && UiUtil.getScreenWidth() > 480){
				if (null != app.getSmallThumbImgUrls()) {
					iconBmp = ImageLoader.getInstance().loadImageByNumber(requestId, app.getSmallThumbImgUrls()[num], app.getAppId() * 10 + num, 0, iconCallback, true);
				} else {
					iconBmp = ImageLoader.getInstance().loadImageByNumber(requestId, app.getStrImageUrls()[num], app.getAppId() * 10 + num, 0, iconCallback, true);
				}
			} else {
				if (null != app.getMiddleThumbImgUrls()) {
					iconBmp = ImageLoader.getInstance().loadImageByNumber(requestId, app.getMiddleThumbImgUrls()[num], app.getAppId() * 10 + num, 0, iconCallback, true);
				} else {
					iconBmp = ImageLoader.getInstance().loadImageByNumber(requestId, app.getStrImageUrls()[num], app.getAppId() * 10 + num, 0, iconCallback, true);
				}
			}
			
			// A non-null result came from the cache and is applied now. A null result means the
			// load is in progress and the callback will set the image later.
			if (iconBmp != null) {
				Logger.log(TAG, "load in cache!");
				iv.applyImage(app.getAppId(), iconBmp, requestId);
			} else {
				Logger.log(TAG, "load in network ,set default icon!");
				iv.setImageResource(DrawableRes.icon_screen_shot_default);
			}
		}
	}
}
