/*
 * Grid adapter for album cells that shows each album's title with its selected and total counts, a
 * thumbnail, and a check icon. Thumbnails come from the NativeImageLoader singleton: a bitmap it
 * returns at once is shown directly, otherwise a placeholder is shown until its callback delivers
 * one. Scroll state gates loading: a fling sets mScrolling, and going back to idle or touch scroll
 * refreshes the grid so the loads are requested again. Tapping a check icon marks all media in
 * that album checked or unchecked and notifies the optional listener.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.common.report.UsingReport;
import com.drarivik.common.utils.StringUtils;

import java.util.List;

public class AlbumAdapter extends ArrayAdapter<AlbumBean> implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "AlbumAdapter";
	/**
	 * Shared by every cell, so all thumbnails and cell layouts have the same square size, set in
	 * the constructor.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	/**
	 * Indexed directly by AlbumBean.getSelectedType(), so that value must be 0, 1 or 2.
	 */
	private static final int[] GROUP_SELECTED_TYPE_RES = {
												R.drawable.icon_media_check,
												R.drawable.icon_check,
												R.drawable.icon_uncheck};
	private List<AlbumBean> mAlbumList;
	private Context mContext;
	protected LayoutInflater mInflater;
	private OnMediaCheckedCahangedListener mOnMediaCheckedCahangedListener;
	private boolean mScrolling = false;
	
	public AlbumAdapter(Context context, List<AlbumBean> groupList, int width, int height) {
		// groupList becomes the ArrayAdapter's backing list and is also kept as mAlbumList, so
		// getItem reads the same list that resetGroupData changes.
		super(context, 0, groupList);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mAlbumList = groupList;
		
		// A third of the display width makes a square; e.g. width 1080 gives 360 by 360 cells.
		int imageWidth = (int) (width / 3f);
		mPoint.set(imageWidth, imageWidth);
	}

	public void setOnMediaCheckedCahangedListener(OnMediaCheckedCahangedListener onMediaCheckedCahangedListener){
		this.mOnMediaCheckedCahangedListener = onMediaCheckedCahangedListener;
	}

	public void resetGroupData(List<AlbumBean> groups){
		if (this.mAlbumList == null){
			this.mAlbumList = groups;
		}
		else{
			// The list is refilled in place rather than replaced, because the ArrayAdapter base
			// still holds this same list.
			this.mAlbumList.clear();
			this.mAlbumList.addAll(groups);
		}
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AlbumBean album = getItem(position);
		String previewImagePath = album.getPreviewImagePath();
		String path = album.getRealImagePath();
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_album, null);
			holder.mCellLayout = (FrameLayout)convertView.findViewById(R.id.item_album_cell_layout);
			holder.mCellLayout.setLayoutParams(new RelativeLayout.LayoutParams(mPoint.x, mPoint.y));
			holder.mImageView = (MyImageView) convertView.findViewById(R.id.albrm_image);
			holder.mImageView.setLayoutParams(new FrameLayout.LayoutParams(mPoint.x, mPoint.y));
			holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.album_title);
			holder.mCheckView = (ImageView) convertView.findViewById(R.id.album_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Produces a title such as "Camera(3/10)": selected count over total count.
		String selectCount = album.getSelectedCount() + "/"+ album.getCount();
		holder.mTextViewTitle.setText(album.getDisplayName()+ "("+ selectCount+ ")");
		
		// The view is tagged with the real path so that a late callback for a recycled view, whose
		// tag now holds another path, is ignored.
		holder.mImageView.setTag(path);
		final MyImageView imageView = holder.mImageView;
		Log.d(TAG, "getView path="+path);
		Bitmap bitmap = null;
		if (!StringUtils.isBlank(path)){
			// Passes !mScrolling, so the loader gets false during a fling and true otherwise.
			bitmap = NativeImageLoader.getInstance().loadNativeImage(previewImagePath,
																	 path,
																	 mPoint,
			
																	new NativeImageLoader.NativeImageCallBack() {
																		@Override
																		public void onImageLoader(Bitmap bitmap, String path) {
																		    String tag = (String) imageView.getTag();
																			if (bitmap != null && tag.equals(path)) {
																				imageView.setImageBitmap(bitmap);
																			}
																		}
																		}, !mScrolling);
		}

		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		} else {
			// The placeholder stays until the asynchronous callback sets a bitmap for a matching
			// tag.
			holder.mImageView.setImageResource(R.drawable.icon_empty_photo);
		}

		holder.mCheckView.setImageResource(GROUP_SELECTED_TYPE_RES[album.getSelectedType()]);
		// The position is stored on the check view so onClick can find which album was tapped.
		holder.mCheckView.setTag(position);
		holder.mCheckView.setOnClickListener(this);

		return convertView;
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
				// A fling only sets the flag; getView calls made while it is set pass false to the
				// loader.
				mScrolling = true;
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				mScrolling = false;
				// Redrawing after the fling makes getView run again with mScrolling false for the
				// visible cells.
				notifyDataSetChanged();
				break;
			}
			default:
				break;
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.album_check:
				UsingReport.markGalleryPicsSelected();
				// Reads back the position tag set in getView.
				AlbumBean group = getItem((Integer) v.getTag());
				List<PreviewAbleBean> medias = group.getMediaList(mContext);
				// Selected type 1 marks every media item checked; any other type clears every
				// item.
				if (group.getSelectedType() == 1) {
					for (PreviewAbleBean media : medias) {
						media.setClientChecked(true);
					}
				} else {
					for (PreviewAbleBean media : medias) {
						media.setClientChecked(false);
					}
				}
				
				// Refreshes the counts and check icons, which getView reads from the album beans.
				notifyDataSetChanged();
				
				if (mOnMediaCheckedCahangedListener != null) {
					mOnMediaCheckedCahangedListener.onMediaCheckedChanged();
				}
				
				break;
			default:
				break;
		}
		
	}

	/**
	 * Holds one cell's views so a recycled convertView skips the findViewById calls.
	 */
	public static class ViewHolder {
	    /** 每个画格的ImageView */
	    public MyImageView mImageView;
	    /** 文件夹名称 */
	    public TextView mTextViewTitle;
	    /** 选中操作的checkbox */
	    public ImageView mCheckView;
	    
	    /**
	     * Sized to the shared mPoint, like the image view inside it.
	     */
	    public FrameLayout mCellLayout;
	}
	
}
