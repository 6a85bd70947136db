/*
 * Shows media albums as an expandable list in which each child row is a grid of up to four
 * thumbnails and each group row shows the album name, a selected/total count and a three-state
 * select-all icon. getChildrenCount and getChild cut each album's flat media list into rows of
 * four. The album named "unexport_medias_title" grows step by step as a top-level button group is
 * pressed, and the shared flag mShowMoreBtn, set while counting, decides whether that button is
 * shown. Clicks on cells, check marks, select-all icons and the button find their item again
 * through position tags on the views. They then flip the items' client-checked flags, refresh the
 * list and tell the checked-change listener. The scroll state controls thumbnail loading, and one
 * pinned header view mirrors the current group, redrawn when notifyDataSetChanged flags it.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.bean.MediaBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.bean.TopLevelAlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.VideoBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.MediaSource;
import com.drarivik.ShouJiKongService.widget.PinnedHeaderAdapter;
import com.drarivik.ShouJiKongService.widget.PinnedHeaderExpandableListView;
import com.drarivik.common.report.UsingReport;
import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends BaseExpandableListAdapter
		implements View.OnClickListener, AbsListView.OnScrollListener, PinnedHeaderAdapter {
	private static final String TAG = "ImageSelectAdapter";
	private static final int GROUP_TYPE_TOP_LEVEL_ALBUM = 0;
	private static final int GROUP_TYPE_NORMAL_ALBUM = 1;
	/**
	 * The array is indexed directly by AlbumBean.getSelectedType(), so that value must be 0, 1 or
	 * 2: 0 maps to the selected drawable, 1 to the all-unselected one and 2 to the partly selected
	 * one.
	 */
	private static final int[] GROUP_SELECTED_TYPE_RES = { R.drawable.img_seleted, R.drawable.img_select_all_unselected, R.drawable.img_select_all_some_selected};
	class TopLevelGroupHodler {
		Button mTitleButton;
	}
	class GroupHolder {
		TextView mNameTextView;
		TextView mSelectInfoTextView;
		ImageView mSelectAllCheckView;
	}
	/**
	 * Size of every thumbnail, made square in the constructor, and also passed to the image loader
	 * and to ImageBrowseActivity as the target size.
	 */
	Point mPoint = new Point(0, 0);
	class ChildHolder {
		List<View> mCellList;
		List<ImageView> mCheckViews;
		List<TextView> mVideoDurations;
		List<MyImageView> mImageList;

		ChildHolder() {
			mCellList = new ArrayList<View>();
			mCheckViews = new ArrayList<ImageView>();
			mVideoDurations = new ArrayList<TextView>();
			mImageList = new ArrayList<MyImageView>();
		}

		/**
		 * Finds the four cells by resource name ("imageLayout1".."imageLayout4", "image1"..,
		 * "videoDuration1".., "checkView1"..), so the inflated layout must define all sixteen ids,
		 * and list index i-1 is cell i. Each image view is forced to mPoint's size, so mPoint must
		 * already be set.
		 */
		void init(View v) {
			Resources resources = mContext.getResources();
			String pkgName = mContext.getPackageName();
			for (int i = 1; i <= CHILD_LIMIT_IN_GROUP; i++) {
				FrameLayout frameLayout = (FrameLayout) v
						.findViewById(resources.getIdentifier("imageLayout"
								+ i, "id", pkgName));
				mCellList.add(frameLayout);
				MyImageView imageView = (MyImageView) v
						.findViewById(resources.getIdentifier("image" + i,
								"id", pkgName));
				ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
						mPoint.x, mPoint.y);
				imageView.setLayoutParams(lp);
				mImageList.add(imageView);
				TextView durationView = (TextView) v
						.findViewById(resources.getIdentifier("videoDuration"
								+ i, "id", pkgName));
				mVideoDurations.add(durationView);
				ImageView checkView = (ImageView) v
						.findViewById(resources.getIdentifier("checkView" + i,
								"id", pkgName));
				mCheckViews.add(checkView);
			}
		}

	}
	
	
	public interface OnMoreBtnClickListener {
		void onMoreBtnClick(int position);
	}
	
	OnMediaCheckedCahangedListener mOnMediaCheckedCahangedListener;
	public void setOnMediaCheckedCahangedListener(
			OnMediaCheckedCahangedListener listener) {
		mOnMediaCheckedCahangedListener = listener;

	}

	private LayoutInflater mInflater;
	private List<AlbumBean> mGroupList;
	/**
	 * True only while the list flings; loads requested then get !mScrolling as their last
	 * argument.
	 */
	private boolean mScrolling;
	Context mContext;
	private OnMoreBtnClickListener mOnMoreBtnClickListener;
	
	public ImageSelectAdapter(Context context, List<AlbumBean> itemList, int width,
			int height) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mGroupList = itemList;
		// Four and a half cells fit across the given width: a width of 900 gives 200-pixel square
		// thumbnails. The height argument is not used.
		int imgWidth = (int) (width/4.5F);
		mPoint.set(imgWidth, imgWidth);
	}

	/**
	 * An existing list object is emptied and refilled in place, so the list first passed to the
	 * constructor is changed; the given itemList is copied into it and not kept.
	 */
	public void resetGroupData(List<AlbumBean> itemList) {
		if (mGroupList == null ) {
			mGroupList = itemList;
		} else {
			mGroupList.clear();
			mGroupList.addAll(itemList);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * One flag for all groups: getChildrenCount writes it for the gradual group and getGroupView
	 * reads it for the top-level button, so the button follows the latest count computed.
	 */
	private boolean mShowMoreBtn = true;

	/**
	 * 每个child行显示的最大条目数
	 */
	private static final int CHILD_LIMIT_IN_GROUP = 4;
	@Override
	public int getGroupCount() {
		return mGroupList == null ? 0 : mGroupList.size();
	}
	
	/**
	 * Number of "more" presses, capped at 3 in onClick; it picks the item limit in
	 * getChildrenCount.
	 */
	private int mBtnMoreClickCount = 0;

	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		AlbumBean group = getGroup(groupPosition);
		if (group == null) {
			return 0;
		}
		
		// This group only reveals more rows as the "more" button is clicked. It also clears
		// mShowMoreBtn once every item fits, and sets that flag back to true while some do not.
		if (group.getName().equals("unexport_medias_title") ) {
			// Only this album's row count depends on the press count; each call also rewrites
			// mShowMoreBtn.
			List<? extends MediaBean> list = group.getMediaList(mContext);
			if (list == null) {
				childrenCount = 0;
			} else {
				int size = list.size();
				int limit = 0;
				// Press count 0 shows 4 items, 1 shows 16, 2 shows 28 and 3 shows all. For 1 and
				// 2, a remainder of 8 or fewer is shown at once. Example with 30 items: press 1
				// gives 30-16=14 > 8, so the limit is 16; press 2 gives 30-28=2 ≤ 8, so the limit
				// is 30 and the button hides.
				switch (mBtnMoreClickCount) {
				case 0:
				default:
					limit = CHILD_LIMIT_IN_GROUP;
					limit = size < limit ? size : CHILD_LIMIT_IN_GROUP;
					break;
				case 1:
					limit = 16;
					if (size - limit <= 8) {
						limit = size;
					} else {
						limit = size < limit ? size : limit ;
					}
					break;
				case 2:
					limit = 28;
					if (size - limit <= 8) {
						limit = size;
					} else {
						limit = size < limit ? size : limit ;
					}
					break;
				case 3:
					limit = size ;
					break;
				}
				
				mShowMoreBtn = limit != size;
				
				// Rounds up to whole rows: limit 16 gives 15/4+1 = 4 rows, and limit 10 gives
				// 9/4+1 = 3.
				limit = limit - 1;
				childrenCount = (limit)/CHILD_LIMIT_IN_GROUP + 1;
			}
		} else {
			List<? extends MediaBean> list = group.getMediaList(mContext);
			// The same round-up with no limit: 9 items give 8/4+1 = 3 rows.
			childrenCount = list == null ? 0 : (list.size()-1) / CHILD_LIMIT_IN_GROUP + 1;
		}
		
		return childrenCount;
	}

	@Override
	public AlbumBean getGroup(int groupPosition) {
		// Returns null only for a null or empty list; any other position out of range throws from
		// List.get.
		return mGroupList == null || mGroupList.isEmpty() ? null : mGroupList.get(groupPosition);
	}

	@Override
	public List<PreviewAbleBean> getChild(int groupPosition, int childPosition) {
		AlbumBean group = getGroup(groupPosition);
		if (group == null ) {
			return null;
		}
		List<? extends MediaBean> list = group.getMediaList(mContext);
		int startPos = childPosition * CHILD_LIMIT_IN_GROUP;
		return (List) list.subList(startPos, Math.min(startPos+CHILD_LIMIT_IN_GROUP, list.size()));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions and are unique only within a group, though hasStableIds reports true.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return getGroup(groupPosition) instanceof TopLevelAlbumBean ? GROUP_TYPE_TOP_LEVEL_ALBUM : GROUP_TYPE_NORMAL_ALBUM;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The view type is either a bare "more" button or the full album header. A recycled
		// convertView is cast to the matching holder, which works because getGroupType and
		// getGroupTypeCount let the list hand back only views of the same type.
		View v = null;
		int type = getGroupType(groupPosition);
		final AlbumBean group = getGroup(groupPosition);
		switch (type) {
		case GROUP_TYPE_TOP_LEVEL_ALBUM:
			TopLevelGroupHodler topLevelGroupHodler;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.group_top_level_view, null);
				topLevelGroupHodler = new TopLevelGroupHodler();
				topLevelGroupHodler.mTitleButton = (Button) v
						.findViewById(R.id.titleButton);
				topLevelGroupHodler.mTitleButton.setOnClickListener(this);
			} else {
				v = convertView;
				topLevelGroupHodler = (TopLevelGroupHodler) v.getTag();
			}
			//再这里update group，TOP_LEVEL的group也就是一个button
			if (mShowMoreBtn) {
				topLevelGroupHodler.mTitleButton.setVisibility(View.VISIBLE);
				topLevelGroupHodler.mTitleButton.setText(group.getDisplayName());
				topLevelGroupHodler.mTitleButton.setOnClickListener(this);
			} else {
				topLevelGroupHodler.mTitleButton.setVisibility(View.GONE);
				topLevelGroupHodler.mTitleButton.setOnClickListener(null);
			}
			// The holder is kept as the tag so the next reuse of this view skips findViewById.
			v.setTag(topLevelGroupHodler);
			break;
		case GROUP_TYPE_NORMAL_ALBUM:
		default:
			GroupHolder groupHolder;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.group_view, null);
				groupHolder = new GroupHolder();
				groupHolder.mNameTextView = (TextView) v
						.findViewById(R.id.nameTextView);
				groupHolder.mSelectInfoTextView = (TextView) v
						.findViewById(R.id.selectInfoTextView);
				groupHolder.mSelectAllCheckView = (ImageView) v
						.findViewById(R.id.selectAllCheckView);

			} else {
				v = convertView;
				groupHolder = (GroupHolder) v.getTag();
			}
			//再这里update group
			groupHolder.mNameTextView.setText(group.getDisplayName());
			groupHolder.mSelectInfoTextView
					.setText(group.getSelectedCount() + "/" + group.getCount());
			groupHolder.mSelectAllCheckView.setImageResource(GROUP_SELECTED_TYPE_RES[group.getSelectedType()]);
			// The tag holds the group position so onClick's select-all branch knows which album to
			// change.
			groupHolder.mSelectAllCheckView.setTag(groupPosition);
			groupHolder.mSelectAllCheckView.setOnClickListener(this);
			v.setTag(groupHolder);
			break;

		}

		return v;
	}

	/**
	 * Counts items whose client-checked flag is set by scanning the album's full media list.
	 */
	protected int getGroupCheckCount(AlbumBean group) {
		int groupCheckCount = 0;
		List<? extends MediaBean> childList = group.getMediaList(mContext);
		for (MediaBean childItem : childList) {
			if (childItem.isClientChecked()) {
				groupCheckCount++;
			}
		}
		return groupCheckCount;
	}

	/**
	 * Inflates image_item and builds its ChildHolder only for a new view, then refills all four
	 * cells for this row.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		List<PreviewAbleBean> listItem = getChild(groupPosition, childPosition);
		ChildHolder holder;
		View v;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_item, null, false);
			holder = new ChildHolder();
			holder.init(convertView);
		} else {
			v = convertView;
			holder = (ChildHolder) v.getTag();
		}
		//在这里update child view
		updateChildViewContent(groupPosition, childPosition, holder, listItem);
		convertView.setTag(holder);
		return convertView;

	}

	protected void updateChildViewContent(int groupPosition, int childPosition,
			ChildHolder holder, List<PreviewAbleBean> listItem) {
		// Cells past the row's item count become INVISIBLE, not GONE, so a short last row keeps
		// the grid aligned, and their check listener is removed.
		int itemCount = listItem.size();
		for (int i = 0; i < CHILD_LIMIT_IN_GROUP; i++) {
			if (i < itemCount) {
				PreviewAbleBean itemInfo = listItem.get(i);
				
				if (holder.mCellList.get(i) == null) {
					Logger.debug(TAG, "updateChildViewContent error");
				}
				holder.mCellList.get(i).setVisibility(View.VISIBLE);
				ImageView imageView = holder.mImageList.get(i);
				
				String path = itemInfo.getPath();
				String thumbPath = itemInfo.getThumbPath();
				
				// The path tag marks which item this view shows now; the callback compares against
				// it, so a bitmap that arrives after the view was reused for another item is
				// dropped.
				imageView.setTag(path);
				
				Logger.debug(TAG, "updateChildViewContent path="+path + " && thumbPath" + thumbPath);
				
				if (!StringUtils.isBlank(path)) {
					/*
	             *获取路径为path对应的图片
	             */
	            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(thumbPath, path, mPoint, new NativeImageLoader.NativeImageCallBack() {
	                @Override
	                public void onImageLoader(Bitmap bitmap, String path) {
	                	String tag = (String) imageView.getTag();
	                    //通过tag来防止图片错位
	                    if (bitmap != null && tag.equals(path)) {
	                    	
	                        imageView.setImageBitmap(bitmap);
	                        
	                    }
	                }
	            }, !mScrolling);
	            //利用NativeImageLoader类加载本地图片
	            if (bitmap != null) {
	                // A non-null result is a bitmap available at once. Otherwise a placeholder by
	                // file type (2 gets the picture one, any other type the video one) stays until
	                // the callback delivers.
	                imageView.setImageBitmap(bitmap);
	                
	            } else if (itemInfo.getFileType() == 2) {
	            	imageView.setImageResource(R.drawable.bg_default_pic);
	            } else {
	            	imageView.setImageResource(R.drawable.bg_default_video);
	            }
				}
			

				FrameLayout frameLayout = (FrameLayout) holder.mCellList.get(i);
				// Group, row and cell index are stored as tags so onClick can find the item again
				// through getChild.
				frameLayout.setTag(R.id.groupPosTagId, groupPosition);
				frameLayout.setTag(R.id.childPosTagId, childPosition);
				frameLayout.setTag(R.id.posTagId, i);
				frameLayout.setOnClickListener(this);
				TextView videoDuration = holder.mVideoDurations.get(i);
				// File type 1 is treated as video and cast to VideoBean for its formatted
				// duration.
				if (itemInfo.getFileType() == 1) {
					videoDuration.setVisibility(View.VISIBLE);
			    videoDuration.setText(((VideoBean)itemInfo).getFormatDuration());
				} else {
					videoDuration.setVisibility(View.GONE);
				}
				ImageView checkView = holder.mCheckViews.get(i);
				checkView.setTag(R.id.groupPosTagId, groupPosition);
				checkView.setTag(R.id.childPosTagId, childPosition);
				checkView.setTag(R.id.posTagId, i);
				checkView.setImageResource(getChildCheckedResId(itemInfo.isClientChecked()));
				checkView.setOnClickListener(mChildCheckedClickListener);
			} else {
				holder.mCellList.get(i).setVisibility(View.INVISIBLE);
				holder.mCheckViews.get(i).setOnClickListener(null);
			}

		}
	}

	private int getChildCheckedResId(boolean isChecked) {
		if (isChecked) {
			return R.drawable.img_seleted;
		}
		return R.drawable.img_unseleted;
	}

	/**
	 * Flips the tapped item's checked flag, found through the tags from updateChildViewContent;
	 * the pos check skips a cell whose row has shrunk since it was bound. The refresh redraws
	 * counts and the header before the outside listener is told.
	 */
	private View.OnClickListener mChildCheckedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//stat manual
			UsingReport.markFlowPicsSelected();
			
			int groupPos = (Integer) v.getTag(R.id.groupPosTagId);
			int childPos = (Integer) v.getTag(R.id.childPosTagId);
			int pos = (Integer) v.getTag(R.id.posTagId);
			List<PreviewAbleBean> items = getChild(groupPos, childPos);
			if (items != null && pos < items.size()) {
				PreviewAbleBean item = items.get(pos);
				item.setClientChecked(!item.isClientChecked());
				notifyDataSetChanged();
				if(mOnMediaCheckedCahangedListener!=null){
					mOnMediaCheckedCahangedListener.onMediaCheckedChanged();
				}
				mNeedupdateHeaderView = true;
			}
		}

	};

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling only sets the flag. Idle or touch scroll clears it and refreshes, so cells bound
		// during the fling are bound again with loading allowed.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mScrolling = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mScrolling = false;
			notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		// Three click sources are told apart by view id: the "more" button, a thumbnail cell, and
		// a select-all icon in a group row or the pinned header.
		switch (v.getId()) {
		case R.id.titleButton:
			if (mBtnMoreClickCount < 3) {
				mBtnMoreClickCount++;
			}
			notifyDataSetChanged();
			if(mOnMoreBtnClickListener != null){
				// Passes the row count of the group at position 0 plus 2, computed after the press
				// count changed.
				int count = getChildrenCount(0) + 2; 
				mOnMoreBtnClickListener.onMoreBtnClick(count);
			}
			break;
		case R.id.imageLayout1:
		case R.id.imageLayout2:
		case R.id.imageLayout3:
		case R.id.imageLayout4:
			int groupPos = (Integer) v.getTag(R.id.groupPosTagId);
			int childPos = (Integer) v.getTag(R.id.childPosTagId);
			int pos = (Integer) v.getTag(R.id.posTagId);
			List<PreviewAbleBean> items = getChild(groupPos, childPos);

			if (items != null && pos < items.size()) {
				PreviewAbleBean item = items.get(pos);
				if (item.getFileType() == 1) {
					// Videos open in an outside player through ACTION_VIEW on a file URI; NEW_TASK
					// lets this start from a Context that is not an Activity.
					Uri path = Uri.parse("file://" + item.getPath());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(path, "video/*");
					mContext.startActivity(intent);
				} else if (item.getFileType() == 2) {
					// Builds the browse list from all in-camera media, keeping only pictures (type
					// 2), and finds the tapped item by identity; if it is not found, browsing
					// starts at 0.
					List<ImageBean> browseList=new ArrayList<ImageBean>();
					List<PreviewAbleBean> allInCameraList = MediaSource.getInstance(mContext).getInCameraMediaList();
					int position=0;
					for(int i=0;i<allInCameraList.size();i++){
						PreviewAbleBean itemBean = allInCameraList.get(i);
						if(itemBean.getFileType() == 2){
							browseList.add((ImageBean)itemBean);
							if(item==itemBean){
								position = browseList.size()-1;
								
							}
						}
					}
					MediaSource.getInstance(mContext).setToBrowseImageList(browseList);
					ImageBrowseActivity.startActivity(mContext,position,mPoint.x, mPoint.y, 1);
				}
				
			}

			break;

		case R.id.selectAllCheckView:

			Object tag = v.getTag();
			if (tag != null && tag instanceof Integer) {
				//stat manual
				UsingReport.markFlowPicsSelected();
				
				AlbumBean group = getGroup((Integer) v.getTag());
				List<? extends MediaBean> childList = group.getMediaList(mContext);
				// Type 1 (the all-unselected icon) checks every item in the album; types 0 and 2
				// clear them all. The pinned header reaches this branch too, with its tag set in
				// updatePinnedHeader.
				if (group.getSelectedType() == 1) {
					for (MediaBean childItem : childList) {
						((PreviewAbleBean) childItem).setClientChecked(true);
					}
				} else {
					for (MediaBean childItem : childList) {
						((PreviewAbleBean) childItem).setClientChecked(false);
					}
				}

				notifyDataSetChanged();
				if(mOnMediaCheckedCahangedListener!=null){
					mOnMediaCheckedCahangedListener.onMediaCheckedChanged();
				}
			}
			break;
		}
	}

	public ArrayList<PreviewAbleBean> getSelectedItems() {
		ArrayList<PreviewAbleBean> selectedList=new ArrayList<PreviewAbleBean>();
		// Gathers checked items from every album except null and top-level ones, in album order
		// and then list order; an item held by two albums is added twice.
		for(AlbumBean album:mGroupList){
			if(album==null||album instanceof TopLevelAlbumBean){
				continue;
			}
			List<? extends MediaBean> items = album.getMediaList(mContext);
			for(MediaBean itemBean:items){
				PreviewAbleBean tmpBean=(PreviewAbleBean) itemBean;
				if(tmpBean==null){
					continue;
				}
				if(tmpBean.isClientChecked()){
					selectedList.add(tmpBean);
				}
			}
		}
		return selectedList;
	}

	
	private View mHeaderView;
	private TextView mHeaderNameTextView;
	private TextView mHeaderSelectInfoTextView;
	private ImageView mHeaderSelectAllCheckView;
	@Override
	public View getPinnedHeader() {
        // The header is built once and reused. updatePinnedHeader writes into mHeaderView without
        // a null check, so this must run first.
        if (mHeaderView == null) {
            mHeaderView = mInflater.inflate(R.layout.group_view, null);
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mHeaderNameTextView = (TextView) mHeaderView.findViewById(R.id.nameTextView);
            mHeaderSelectInfoTextView  = (TextView) mHeaderView.findViewById(R.id.selectInfoTextView);
            mHeaderSelectAllCheckView = (ImageView) mHeaderView.findViewById(R.id.selectAllCheckView);
            mHeaderSelectAllCheckView.setOnClickListener(this);
        }
        return mHeaderView;
    }

	/**
	 * Set on every data change so the next updatePinnedHeader redraws even when the header's group
	 * is unchanged; cleared there after a redraw.
	 */
	boolean mNeedupdateHeaderView = true;
	
	@Override
	public void notifyDataSetChanged() {
		mNeedupdateHeaderView = true;
		super.notifyDataSetChanged();
	}

	@Override
	public void updatePinnedHeader(PinnedHeaderExpandableListView expandableListView, View headerView, int visibleFirstPosition, int groupPos, boolean force) {
		Logger.debug(TAG, "updatePinnedHeader enter");
		// Redraws when the first visible row is not the group's own row, when forced, or when
		// flagged. A top-level group hides the header instead.
		if (visibleFirstPosition != groupPos || force || mNeedupdateHeaderView) {
			Logger.debug(TAG, "updatePinnedHeader");
			AlbumBean group = getGroup(groupPos);
			if (group != null) {
				if (group instanceof TopLevelAlbumBean) {
		            mHeaderView.setVisibility(View.INVISIBLE);
		        } else {
		        	mHeaderView.setVisibility(View.VISIBLE);
		        	if (mHeaderNameTextView != null) {
		        		mHeaderNameTextView.setText(group.getDisplayName());
		        	}
		        	if (mHeaderSelectInfoTextView != null) {
		        		mHeaderSelectInfoTextView.setText(group.getSelectedCount() + "/" + group.getCount());
		        	}
		        	if (mHeaderSelectAllCheckView != null) {
		        		mHeaderSelectAllCheckView.setImageResource(GROUP_SELECTED_TYPE_RES[group.getSelectedType()]);
		        		mHeaderSelectAllCheckView.setTag(groupPos);
		        	}
		        	
		        }
				
				if (mNeedupdateHeaderView) {
					mNeedupdateHeaderView = false;
				}
			}
		}
	}
	public void setOnMoreBtnClickListener(OnMoreBtnClickListener listener) {
		mOnMoreBtnClickListener = listener;
	}
}
