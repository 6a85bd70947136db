package com.drarivik.ShouJiKongService.localmedia.image.ui;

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

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;

import java.util.List;

/**
 * Supplies full-size pages for the browser and keeps one removed page view for reuse.
 */
public class ImageBrowsePagerAdapter extends PagerAdapter {
	private static final String TAG = "ImageBrowsePagerAdapter";
	private Context mContext;
	private List<ImageBean> mImageList;
	private View[] mRecyleBinCache = new View[CACHE_SIZE];
	private int mCacheCursor = 0;
	private Point mPoint = new Point();
	private boolean mScrolling = false;
	private LayoutInflater mInflater;
	private Drawable mDefaultDrawable;

	/**
	 * With CACHE_SIZE 1, both cursors are always 0, so the cache is a single slot.
	 */
	private static final int CACHE_SIZE = 1;
	private static final float THUMB_SCALE = 1.0f;

	public ImageBrowsePagerAdapter(Context context, List<ImageBean> list,
			int w, int h, Point thumbPoint) {
		this.mContext = context;
		this.mImageList = list;
		mInflater = LayoutInflater.from(context);
		// The decode target is the display size times THUMB_SCALE. At 1.0 it stays equal, so
		// 1080x1920 stays 1080x1920.
		mPoint.set((int) (w * THUMB_SCALE), (int) (h * THUMB_SCALE));
		// mThumbPoint's initializer runs before the constructor body, even though it is declared
		// below.
		mThumbPoint.set(thumbPoint.x, thumbPoint.y);
		mDefaultDrawable = mContext.getResources().getDrawable(
				R.drawable.drawable_default_cover);
	}

	private Point mThumbPoint = new Point();

	public boolean isScrolling() {
		return mScrolling;
	}

	public void setScrolling(boolean b) {
		mScrolling = b;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		View childView = (View) object;
		((ViewPager) container).removeView((View) object);
		int cursor = getCursor();
		// The removed view is parked for the next instantiateItem.
		mRecyleBinCache[cursor] = childView;
	}
	
	
	/*
	 * (mCacheCursor++ % CACHE_SIZE)
	 * 的含义是:mCacheCursor = mCacheCursor + 1;同进返回mCacheCursor的之前的值
	 *  
	 */
	private int getCursor() {
		return mCacheCursor++ % CACHE_SIZE;
	}

	private int getEldestCursor() {
		return (mCacheCursor + 1) % CACHE_SIZE;
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final ImageBean imageBean = mImageList.get(position);
		ViewPager viewPager = (ViewPager) container;
		View childView = null;
		int eldestCursor = getEldestCursor();
		Holder holder = null;
		if (mRecyleBinCache[eldestCursor] != null) {
			childView = mRecyleBinCache[eldestCursor];
			// Clearing the slot ensures a parked view is handed out only once.
			mRecyleBinCache[eldestCursor] = null;
			holder = (Holder) childView.getTag();
		} else {
			Log.d(TAG, "instantiateItem: position=" + position);
			Log.d(TAG, "instantiateItem: new childView");
			childView = mInflater
					.inflate(R.layout.cell_image_browse, null);
			holder = new Holder();
			holder.mImageView = (ImageView) childView
					.findViewById(R.id.image);
		}
		
		String imagePath = imageBean.getPath();
		final ImageView imageView = holder.mImageView;
		// The tag lets the callback drop results for a path this view no longer shows.
		imageView.setTag(imagePath);
		Bitmap bitmap = NativeImageLoader.getInstance()
				.loadNativeImageButNotCache(
						imagePath, imageBean.getOrientation(), mPoint, mThumbPoint,
						new NativeImageLoader.NativeImageCallBack() {

							@Override
							public void onImageLoader(Bitmap bitmap, String s) {
								String path = (String) imageView.getTag();
								if (bitmap != null) {
									if (path.equals(s)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							}

						}, !mScrolling);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(mDefaultDrawable);
		}
		// The page object is the view itself, which is what isViewFromObject compares.
		viewPager.addView(childView, 0);
		// The holder is stored so a parked view can be reused without another lookup.
		childView.setTag(holder);
		return childView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	public class Holder {
		ImageView mImageView;
	}
}
