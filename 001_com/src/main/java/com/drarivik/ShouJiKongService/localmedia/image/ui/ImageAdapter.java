/*
 * Backs a four-column grid of local photos and videos, one square cell per PreviewAbleBean, with a
 * thumbnail loaded in the background, a duration label for videos and a check icon. Cells are
 * reused through a ViewHolder stored in the view tag. Each image view is tagged with its path so a
 * late load callback only fills the cell still showing that item. The adapter is also the grid's
 * scroll listener: flinging sets a flag passed to the loader, and when flinging stops the adapter
 * redraws so thumbnails are requested again. Tapping a cell opens the video in an outside player
 * or opens the image browser, while tapping the check toggles selection and notifies the listener.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.bean.VideoBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.MediaSource;
import com.drarivik.common.report.UsingReport;
import com.drarivik.common.utils.PackageUtils;
import com.drarivik.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends ArrayAdapter<PreviewAbleBean> implements
		OnClickListener, OnScrollListener {

	private Context mContext;
	/**
	 * Side length of each square cell in pixels, also passed to the loader as the target size and
	 * to the browser as the thumbnail size.
	 */
	private Point mPoint = new Point(0, 0);
	private LayoutInflater mInflater;
	/**
	 * True only while the grid is flinging, and its negation is the last argument of each
	 * thumbnail load.
	 */
	private boolean mScrolling = false;
	OnItemCheckedChangedListener mOnItemCheckedChangedListener;

	public ImageAdapter(Context context, List<PreviewAbleBean> data, int w,
			int h) {
		super(context, 0, data);
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		int numColumn = 4;
		// Four columns share the width left after 40 dp, e.g. w = 1080 with 40 dp being 120 px
		// gives (1080 - 120) / 4 = 240 px per cell, and integer division drops any remainder.
		int itemCellWidth = (w - PackageUtils.dpToPx(40.0f)) / numColumn;
		mPoint.set(itemCellWidth, itemCellWidth);
	}
	
	public void setOnItemCheckedChangedListener(OnItemCheckedChangedListener l){
		mOnItemCheckedChangedListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PreviewAbleBean imageBean = getItem(position);
		final String imagePath = imageBean.getPath();
		ViewHolder holder = null;
		Bitmap bitmap = null;
		String url = imageBean.getThumbPath();
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_gallery_image, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mPoint.x,
					mPoint.y));
			holder = new ViewHolder();
			holder.mCellLayout = (FrameLayout) convertView
					.findViewById(R.id.cell_image_layout);
			holder.mImageView = (MyImageView) convertView
					.findViewById(R.id.cell_image);
			holder.mDurationTextView = (TextView) convertView
					.findViewById(R.id.text_duration);
			holder.mCheckView = (ImageView) convertView
					.findViewById(R.id.cell_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused cell still shows the previous item's bitmap, so it is reset to the
			// placeholder before loading.
			holder.mImageView
					.setImageResource(R.drawable.drawable_default_cover);
		}
		// 加上点击事件监听器
		holder.mCellLayout.setTag(R.id.TAG_POSITION, position);
		holder.mCellLayout.setOnClickListener(this);

		// file type 1: video
		if (imageBean.getFileType() == 1) {
			holder.mDurationTextView.setVisibility(View.VISIBLE);
			VideoBean videoBean = (VideoBean) imageBean;
			holder.mDurationTextView.setText(videoBean.getFormatDuration());
		} else {
			holder.mDurationTextView.setVisibility(View.GONE);
		}

		holder.mCheckView.setImageResource(getChildCheckedResId(imageBean
				.isClientChecked()));
		// The check view carries its position as its plain tag, which mChildCheckedClickListener
		// reads back.
		holder.mCheckView.setTag(Integer.valueOf(position));
		holder.mCheckView.setOnClickListener(mChildCheckedClickListener);
		if (!StringUtils.isBlank(imagePath)) {
			// The callback compares this tag with the loaded path, so a bitmap that arrives after
			// the view was reused for another item is dropped.
			holder.mImageView.setTag(imagePath);
			final ImageView imageView = holder.mImageView;
			// A non-null result is shown at once below; otherwise a placeholder chosen by file
			// type stays until the callback sets the bitmap.
			bitmap = NativeImageLoader.getInstance().loadNativeImage(url,
					imagePath, mPoint, new NativeImageLoader.NativeImageCallBack() {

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
		}
		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		} else {
			// file type 2: image
			if (imageBean.getFileType() == 2) {
				holder.mImageView
						.setImageResource(R.drawable.drawable_default_cover);
			} else {
				holder.mImageView
					.setImageResource(R.drawable.drawable_default_video_cover);
			}
		}

		return convertView;
	}
	
	private int getChildCheckedResId(boolean checked) {
		return (checked ? R.drawable.drawable_checked_22 : R.drawable.drawable_unchecked_22);
	}

	class ViewHolder {
		public FrameLayout mCellLayout;
		public MyImageView mImageView;
		public TextView mDurationTextView;
		public ImageView mCheckView;
	}

	public ArrayList<PreviewAbleBean> getSelectedItems() {
		ArrayList<PreviewAbleBean> list = new ArrayList<PreviewAbleBean>();
		// Returns the checked items in adapter order as a new list, which is empty when none are
		// checked.
		for (int i = 0, count = getCount(); i < count; i++) {
			PreviewAbleBean imageBean = getItem(i);
			if (imageBean != null && imageBean.isClientChecked()) {
				list.add(imageBean);
			}
		}

		return list;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Flinging only sets the flag, so cells bound during it pass false to the loader.
		case OnScrollListener.SCROLL_STATE_FLING:
			mScrolling = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mScrolling = false;
			// Redrawing rebinds the visible cells so they request thumbnails again with the flag
			// true.
			notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cell_image_layout: {
			// Reads the position stored by getView, and the unboxing assumes that tag was set.
			final int position = (Integer) v.getTag(R.id.TAG_POSITION);
			PreviewAbleBean previewAbleBean = getItem(position);
			if (previewAbleBean.getFileType() == 1) {
				Uri uri = Uri.parse("file://" + previewAbleBean.getPath());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is needed because startActivity is called on a general Context that may
				// not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "video/*");
				mContext.startActivity(intent);
			} else if (previewAbleBean.getFileType() == 2) {
				// The adapter position is used as the index into this list, so the list must hold
				// the images in the same order as this adapter's data.
				List<ImageBean> imageList = MediaSource.getInstance(mContext)
						.getFocusAlbumInAllAlbums().getMediaList(mContext);
				// ImageBrowseActivity reads this list back from MediaSource in initViews, so it
				// has to be stored before the launch.
				MediaSource.getInstance(mContext).setToBrowseImageList(imageList);
				ImageBrowseActivity.startActivity(mContext, position, mPoint.x,
						mPoint.y, ImageBrowseActivity.FROM_GALLERY);
			}
		}
			break;
		}
	}

	private OnClickListener mChildCheckedClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			UsingReport.markGalleryPicsSelected();
			int position = (Integer) v.getTag();
			PreviewAbleBean baseBean = getItem(position);
			// The flag lives on the bean, so getSelectedItems and later rebinds see the change,
			// and notifyDataSetChanged redraws the icon.
			baseBean.setClientChecked(!baseBean.isClientChecked());
			notifyDataSetChanged();
			if (mOnItemCheckedChangedListener != null) {
				mOnItemCheckedChangedListener.onItmeCheckedChanged(baseBean);
			}
		}
	};
	
	public interface OnItemCheckedChangedListener{
		void onItmeCheckedChanged(PreviewAbleBean baseBean);
	}
	
	/**
	 * Updates every item first, then redraws once rather than once per item.
	 */
	public void setSelectAll(boolean checked) {
		for (int i = 0, count = getCount(); i < count; i++) {
			getItem(i).setClientChecked(checked);
		}
		notifyDataSetChanged();
	}

}
