/*
 * Pages through an image list full-screen. A view removed by the ViewPager is kept in a one-slot
 * bin and reused by the next instantiateItem. Each page loads its image at screen size, also
 * giving the loader a thumbnail size. A callback sets the bitmap only if the view's path tag still
 * matches. The scrolling flag, set from outside, is negated and passed as the loader's final
 * argument for pages created afterwards.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;

import java.util.List;

public class ImageBrowsePagerAdapter extends PagerAdapter {
	private static final int CACHE_SIZE = 1;//view层缓存
	private static final String TAG = "ImageBrowsePagerAdapter";
	private static final float THUMB_SCALE = 1.0f;
	private Context mContext;
	private List<ImageBean> mImageList;
	private View[] mRecyleBinCache = new View[CACHE_SIZE];//view层缓存数组
	private LayoutInflater mInflater;
	private int mCacheCursor = 0; //缓存游标
	private Point mPoint = new Point();
	private boolean mScrolling = false;	
	private Point mThumbPoint = new Point();
	private Drawable mDefaultDrawable;

	public ImageBrowsePagerAdapter(Context mContext,List<ImageBean> imageList, int screenWidth, int screenHeight,Point thumbPoint) {
		this.mContext = mContext;
		this.mImageList = imageList;
		mInflater = LayoutInflater.from(mContext);
		// Screen size is the target decode size, and the 1.0 factor leaves it unchanged.
		mPoint.set((int) (1.0f * screenWidth), (int) (1.0f * screenHeight));
		mThumbPoint.set(thumbPoint.x, thumbPoint.y);
		mDefaultDrawable = mContext.getResources().getDrawable(DrawableRes.defaultDrawable);
	}
	
	public boolean isScrolling() {
		return mScrolling;
	}
	
	public void setScrolling(boolean scrolling) {
		mScrolling = scrolling;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		//回收ImageView
		View holderView = (View) arg2;
		((ViewPager) arg0).removeView(holderView);

		// The destroyed page's view goes into the bin instead of being discarded, so the next page
		// can reuse it without inflating.
		mRecyleBinCache[getCursor()] = holderView;
	}

	private int getCursor() {
		// Post-increments the cursor and wraps it to the bin size. With CACHE_SIZE 1 the slot is
		// always 0, e.g. a cursor of 5 yields 0 and becomes 6.
		return mCacheCursor++ % CACHE_SIZE;
	}
	
	private int getEldestCursor(){
		// Slot read back by instantiateItem. With CACHE_SIZE 1 it is also 0, so the last stored
		// view is the one reused.
		return (mCacheCursor+1) % CACHE_SIZE;
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// A null list reports zero pages.
		return mImageList != null ? mImageList.size() : 0;
	}

	@Override
	public Object instantiateItem(View arg0, int position) {
		View holderView = null;
		if(mImageList != null){
			//创建ImageView并设置内容
			ImageBean model = mImageList.get(position);
			
			ViewPager pager = (ViewPager) arg0;
			Holder holder;
			
			int index = getEldestCursor();
			// The cached slot is cleared on reuse so the same view cannot be handed to two pages.
			// The holder is read back from the tag set when the view was first added.
			if(null != mRecyleBinCache[index]) {
				holderView = mRecyleBinCache[index];
				mRecyleBinCache[index] = null;
				holder = (Holder) (holderView.getTag());
			} else {
				Log.d(TAG, "instantiateItem: position=" + position);
				Log.d(TAG, "instantiateItem: new childView");
				holderView = mInflater.inflate(LayoutIds.imageBrowsePage, null);
				holder = new Holder();
				holder.mImageView = (ImageView) holderView.findViewById(ViewIds.browseImage);
			}
			
			//设置真实图片
			String path = model.getPath();
			final ImageView mImageView = holder.mImageView;
			// Tagging the view with the path lets the callback below ignore results that arrive
			// after this view was recycled for another page.
			mImageView.setTag(path);
			Bitmap bm = NativeImageLoader.getInstance().loadNativeImageButNotCache(path,model.getRotation(), mPoint,mThumbPoint,
							new NativeImageLoader.NativeImageCallBack() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String path) {
									String mpath = (String) mImageView.getTag();
									if (bitmap != null
											&& mpath.equals(path) == true) {
										mImageView.setImageBitmap(bitmap);
									}
								}

							}, !mScrolling);

			if (bm != null) {
				mImageView.setImageBitmap(bm);
			}else {
				// With no image available yet, the default drawable covers whatever a recycled
				// view last showed.
				mImageView.setImageDrawable(mDefaultDrawable);
			}
			
			//写入incomingView
			pager.addView(holderView,0);
			//添加对应关系
			holderView.setTag(holder);
		}
		return holderView;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so a plain identity check
		// matches a view to its object.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No adapter state is saved, and restoreState ignores its input to match.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	public class Holder {
		ImageView mImageView;
	}

}
