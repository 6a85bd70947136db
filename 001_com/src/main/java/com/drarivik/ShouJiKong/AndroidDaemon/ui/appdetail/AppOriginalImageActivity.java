/*
 * Shows an app's images as pages in a NavigationControl, with a NaviBar of indicators. It reads an
 * AppBean2 and a start index from the launching intent, and picks full-size and thumbnail URL
 * arrays by screen width. It then inflates one page per image, each with an OriginalImageHolder at
 * the same position in mOriginalImages. loadImage(int) loads the current page and its neighbours
 * and trims cache entries two pages away. It runs once at start and again from
 * OriginalImageIndexChangeListener on each page change. Image keys are appId*10+position, and
 * OriginalImageLoadListener and ResourceCache use the same keys.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.NaviBar;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.NavigationControl;

import java.io.File;
import java.util.ArrayList;

public class AppOriginalImageActivity extends BasicActivity {
	private AppBean2 mAppBean;
	private String[] imageUrls;
	private String[] thumbImageUrls;
	private int index;
	NaviBar mNaviBar;
	private NavigationControl mNaviControl;
	/**
	 * One holder per page, at the same index as imageUrls. onDestroy sets it to null, so
	 * OriginalImageLoadListener checks it for null before use.
	 */
	ArrayList<OriginalImageHolder> mOriginalImages = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.app_original_image_activity);
		initView();
	}

	private void initView() {
		mOriginalImages = new ArrayList<OriginalImageHolder>();
		mNaviControl = (NavigationControl) findViewById(IdRes.navigation_control);
		 // viewParam is cast to Intent, and its extras must hold a "bean" entry, or later bean
		 // calls throw. The index defaults to 0 when absent.
		 Intent intent = (Intent) viewParam;
		 mAppBean = (AppBean2)intent.getExtras().get("bean");
		 index = intent.getIntExtra("index", 0);
		 
		// addView must run before the NaviBar setup, because it fills imageUrls, whose length
		// sizes the indicators.
		addView();
        mNaviBar = (NaviBar) findViewById(IdRes.navi_bar);
        mNaviBar.addIndicators(imageUrls.length);
        mNaviBar.setCurrentIndex(index);
        mNaviControl.setOnPageChangeListener(new OriginalImageIndexChangeListener(this));
        mNaviControl.setCurrentPage(index, false, false);
	}

	private void addView() {
		// Width buckets: above 480 uses the big arrays, 321 to 480 the middle ones, and 320 or
		// less the small ones. In each bucket a null array falls back to getStrImageUrls. For
		// example, width 720 picks getBigImgUrls.
		if(UiUtil.getScreenWidth()>480){
			if (mAppBean.getBigImgUrls()!=null) {
				imageUrls = mAppBean.getBigImgUrls();
			} else {
				imageUrls = mAppBean.getStrImageUrls();
			}
			if (mAppBean.getBigThumbImgUrls()!=null) {
				thumbImageUrls = mAppBean.getBigThumbImgUrls();
			} else {
				thumbImageUrls = mAppBean.getStrImageUrls();
			}
		}else if(UiUtil.getScreenWidth()>320){
			if (mAppBean.getMiddleImgUrls()!=null) {
				imageUrls = mAppBean.getMiddleImgUrls();
			} else {
				imageUrls = mAppBean.getStrImageUrls();
			}
			if (mAppBean.getMiddleThumbImgUrls()!=null) {
				thumbImageUrls = mAppBean.getMiddleThumbImgUrls();
			} else {
				thumbImageUrls = mAppBean.getStrImageUrls();
			}
		}else {
			if (mAppBean.getSmallImgUrls()!=null) {
				imageUrls = mAppBean.getSmallImgUrls();
			} else {
				imageUrls = mAppBean.getStrImageUrls();
			}
			if (mAppBean.getSmallThumbImgUrls()!=null) {
				thumbImageUrls = mAppBean.getSmallThumbImgUrls();
			} else {
				thumbImageUrls = mAppBean.getStrImageUrls();
			}
		}
		 
		// One page per full-size URL. thumbImageUrls is later read with the same index, so it must
		// be at least as long as imageUrls.
		for (int i = 0; i < imageUrls.length; i++) {
			View view = LayoutInflater.from(this).inflate(LayoutRes.app_original_image_item, null);
			AppIconImageView imageView = (AppIconImageView) view
					.findViewById(IdRes.original_image);
			// The expected id appId*10+i matches the key used by loadImage and the load listener.
			// For example, app 57, page 3 gives 573.
			imageView.setExpectedId(mAppBean.getAppId() * 10 + i);
			view.setOnClickListener(new OriginalImageCloseClickListener(this));
			mOriginalImages.add(new OriginalImageHolder(AppOriginalImageActivity.this, imageView,
					0, false, (ImageView)view.findViewById(IdRes.image_placeholder)));
			mNaviControl.addView(view, i);

		}
		// Runs after all holders exist. A start index outside 0 to imageUrls.length-1 throws here.
		loadImage(index);
	}

	/**
	 * Loads the image at the given index and its neighbours, and trims cached
	 * images two positions away.
	 */
	final void loadImage(int index) {
	 	loadImage((AppIconImageView)mOriginalImages.get(index).imageView.findViewById(IdRes.original_image)
	 			, index, mAppBean.getAppId(), imageUrls[index], thumbImageUrls[index]);
	 	// Neighbours load only if they exist: page 0 has no left one, and the last page has no
	 	// right one.
	 	if (index > 0) {
			loadImage((AppIconImageView)mOriginalImages.get(index - 1).imageView.findViewById(IdRes.original_image)
					, index - 1, mAppBean.getAppId(), imageUrls[index - 1], thumbImageUrls[index - 1]);
		}
	 	if (index < mOriginalImages.size()-1) {
	 		loadImage((AppIconImageView)mOriginalImages.get(index + 1).imageView.findViewById(IdRes.original_image)
	 				, index + 1, mAppBean.getAppId(), imageUrls[index + 1], thumbImageUrls[index + 1]);
		}
	 	// Drops the cache entry two pages away on each side, in the same cache category 7 as the
	 	// full-size load. For example, on page 4 of app 57, key 572 is trimmed, and 576 is trimmed
	 	// when there are at least 7 pages.
	 	if (index > 1) {
	 		
			ResourceCache.trimEntry(getViewId(), 7,
					String.valueOf(mAppBean.getAppId() * 10 + index - 2));
		}
	 	if (index < mOriginalImages.size()-2) {
			ResourceCache.trimEntry(getViewId(), 7,
					String.valueOf(mAppBean.getAppId() * 10 + index + 2));
		}
	}
	 
	 /**
	  * Does nothing if the view or either URL is null. It sets the holder's state before the
	  * request so the listener can tell which callbacks to expect. The thumbnail URL is passed as
	  * the extra. A bitmap returned at once is applied immediately; otherwise the callback applies
	  * it.
	  */
	 private void loadImage(AppIconImageView icon, int index, int appId, String imageUrl, String thumbUrl) {
			if (icon == null || imageUrl == null || thumbUrl == null) {
				return;
			}
			
			int requestId = getViewId();

			File file = ImageLoader.getInstance().getCachedFile(7, imageUrl);
			if (file != null && file.exists()) {
				// The full image is already cached, so no callbacks are counted and the
				// placeholder is cleared at once.
				mOriginalImages.get(index).pendingCount = 0;
				mOriginalImages.get(index).bitmapView.setImageBitmap(null);
			}else{
				file = ImageLoader.getInstance().getCachedFile(0, thumbUrl);
				if(file != null && file.exists()){
					// The thumbnail is cached. pendingCount 1 makes the listener's next callback
					// only decrement instead of clearing the placeholder. localReady stops the
					// listener from drawing the default image when that callback brings no bitmap.
					mOriginalImages.get(index).pendingCount = 1;
					mOriginalImages.get(index).localReady = true;
				}else{
					mOriginalImages.get(index).pendingCount = 0;
				}
			}
			OriginalImageLoadListener callback = new OriginalImageLoadListener(AppOriginalImageActivity.this, icon, requestId, appId, index);
			
			CachedBitmap bmp = ImageLoader.getInstance().loadImageWithExtra(requestId, imageUrl, (appId * 10 + index), 
					7, callback, true, (appId * 10 + index), 0, thumbUrl);
			
			if (bmp != null) {
				icon.applyImage(appId * 10 + index, bmp, requestId);
			}
		}
	 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAppBean != null) {
			mAppBean = null;
		}
		if (mOriginalImages != null) {
			mOriginalImages.clear();
			mOriginalImages = null;
		}
	}

}
