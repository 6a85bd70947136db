/*
 * Shows a transfer history as up to five category groups built by setData from a TransferData
 * snapshot. Only non-empty categories become groups, so a group's position can differ from its
 * category type. groupItems is indexed by position, while getGroupId returns the type that
 * getChildView dispatches on. Image and video groups pack four items per child row through
 * ChildViewHolder, and other categories use one custom view per item. In edit mode, clicks flip
 * each bean's transfer flag between DONE and UNDO and track selectedCount, and getSelectedMedia
 * later collects the DONE beans.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.OperationStatus;
import com.drarivik.transfer.transfer.icon.IconLoader;
import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryGroup;
import com.drarivik.transfer.transfer.widget.AppViewState;
import com.drarivik.transfer.transfer.widget.ImageState;
import com.drarivik.transfer.transfer.widget.KImageView;
import com.drarivik.transfer.transfer.widget.KTransferAppView;
import com.drarivik.transfer.transfer.widget.KTransferMusicView;
import com.drarivik.transfer.transfer.widget.KTransferOtherView;
import com.drarivik.transfer.transfer.widget.MusicViewState;
import com.drarivik.transfer.transfer.widget.OtherViewState;

import java.util.ArrayList;
import java.util.List;

public class HistoryExpandableAdapter extends BaseExpandableListAdapter 
		implements OnClickListener, OnScrollListener {

	/**
	 * Array order matches the type numbers 0 to 4 that setData assigns and getChildView dispatches
	 * on.
	 */
	private final String[] groupNames = { "图片", "视频", "音乐", "应用", "其它" };
	private final int[] groupIcons = { DeviceIconRes.groupImage, DeviceIconRes.groupVideo, DeviceIconRes.groupMusic, 
			DeviceIconRes.groupApp, DeviceIconRes.groupOther,};
	/**
	 * Requested thumbnail size that ChildViewHolder passes to the native image loader.
	 */
	static final Point thumbSize = new Point(120, 120);
	/**
	 * Indexed by group position, not type: entry i holds the item list of groups.get(i), as
	 * assigned by setGroupItems.
	 */
	private final List<Object>[] groupItems = new ArrayList[groupNames.length];
	
	Activity activity = null;
	private LayoutInflater inflater;

	private String groupCountFormat = null;
	
	private boolean selecting = false;
	/**
	 * True only while the list is flinging; ChildViewHolder passes its inverse to the thumbnail
	 * loaders.
	 */
	private boolean scrolling = false;
	// 数据
	private ArrayList<HistoryGroup> groups = null;
	int totalCount = 0;       // 文件总数量
	int selectedCount = 0;    // 已选中数量
	boolean editMode = false; // 编辑模式
	
	// 静态
	private static String appSizeFormat = null;
	private static String otherSizeFormat = null;
	

	private IconLoader iconLoader = null;
	HistoryListener listener = null;
	
	/**
	 * Reads the group-count and size format strings once from resources and creates the icon
	 * loader used for video thumbnails.
	 */
	public HistoryExpandableAdapter(Activity activity, HistoryListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
		this.inflater = LayoutInflater.from(activity);
		this.groupCountFormat = activity.getResources().getString(StringRes.groupCountFormat);
		appSizeFormat = activity.getResources().getString(StringRes.appSizeFormat);
		otherSizeFormat = activity.getResources().getString(StringRes.otherSizeFormat);
		
		
		this.iconLoader = new IconLoader(activity);
	}
	
	public boolean isEditMode() {
		return editMode;
	}
	
	/**
	 * Does nothing if the mode is unchanged. Entering edit mode clears every bean to UNDO and
	 * resets the count, so each edit session starts with nothing selected. Leaving edit mode keeps
	 * the flags.
	 */
	public void setEditMode(boolean edit) {
		if ( editMode == edit ) {
			return;
		}
		
		editMode = edit;
		
        // 进入编辑模式，清理前一次的选中
        if ( editMode ) {
        	selectedCount = 0;
        	
            // Relies on setData having given every existing group position an item list.
            for ( int i=0; i<getGroupCount(); i++ ) {
            	for ( int j=0; j<groupItems[i].size(); j++ ) {
            		Object obj = groupItems[i].get(j);
            		if ( obj instanceof MediaBean ) {
            			((MediaBean)obj).setTransferFlag(OperationStatus.UNDO);
            		}
            	}
            }
        }
        
        notifyDataSetChanged();
	}
	
	public int getTotalCount() {
		return this.totalCount;
	}
	
	public int getSelectedCount() {
		return this.selectedCount;
	}
	
	/**
	 * 全部选中
	 */
	public void setAllSelected(boolean select) {
		synchronized (this) {
			for ( int i=0; i<getGroupCount(); i++ ) {
            	for ( int j=0; j<groupItems[i].size(); j++ ) {
            		Object obj = groupItems[i].get(j);
            		if ( obj instanceof MediaBean ) {
            			((MediaBean)obj).setTransferFlag(select ? OperationStatus.DONE : OperationStatus.UNDO);
            		}
            	}
            }
			
			if ( select ) {
				selectedCount = totalCount;
			}
			else {
				selectedCount = 0;
			}
        }
        
        notifyDataSetChanged();
	}
	
	/**
	 * 获取选中的媒体
	 */
	public List<MediaBean> getSelectedMedia() {
		synchronized (this) {
			List<MediaBean> medias = new ArrayList<MediaBean>();
			for ( int i=0; i<getGroupCount(); i++ ) {
            	for ( int j=0; j<groupItems[i].size(); j++ ) {
            		Object obj = groupItems[i].get(j);
            		if ( obj instanceof MediaBean ) {
            			if ( ((MediaBean)obj).getTransferFlag() == OperationStatus.DONE ) {
            				medias.add(((MediaBean)obj));
            			}
            		}
            	}
            }
			
			return medias;
		}		
	}
	
	/**
	 * 设置数据源
	 */
	public void setData(TransferData data) {
		int numOfImage = data.getImageCount();
		int numOfVideo = data.getVideoCount(); 
		int numOfAudio = data.getMusicCount();
		int numOfApp = data.getAppCount();	
		int numOfOther = data.getOtherCount();
		// The sum of the five category counts; setAllSelected copies it into selectedCount.
		totalCount = numOfImage + numOfVideo + numOfAudio + numOfApp + numOfOther;
		AppLog.error("KRecvHistoryFileActivity", 
				"[TransferData] >>>>> numOfImage=" + numOfImage
						+ ", numOfVideo=" + numOfVideo
						+ ", numOfAudio=" + numOfAudio
						+ ", numOfApp=" + numOfApp
						+ ", numOfOther=" + numOfOther);
		
		synchronized (this) {
			groups = new ArrayList<HistoryGroup>();

			// 图片
			if (numOfImage > 0) {
				HistoryGroup item = new HistoryGroup();
				item.setType(0);
				item.setIcon(groupIcons[0]);
				item.setName(groupNames[0]);
				item.setCount(numOfImage);
				groups.add(item);

				// 关联序号
				List<ImageBean> images = data.getImages();
				// Each image is given its position in the image list as its index.
				for ( int i=0; i<images.size(); i++ ) {
					ImageBean image = images.get(i);
					image.setIndex(i);
				}
				
				// 当前图片
				setGroupItems(0, data.getImages());
			}
	
			// 视频
			if (numOfVideo > 0) {
				HistoryGroup item = new HistoryGroup();
				item.setType(1);
				item.setIcon(groupIcons[1]);
				item.setName(groupNames[1]);
				item.setCount(numOfVideo);
				groups.add(item);

				// 当前视频
				setGroupItems(1, data.getVideos());
				
			}
			
			// 音频
			if (numOfAudio > 0) {
				HistoryGroup item = new HistoryGroup();
				item.setType(2);
				item.setIcon(groupIcons[2]);
				item.setName(groupNames[2]);
				item.setCount(numOfAudio);
				groups.add(item);

				// 当前音乐
				setGroupItems(2, data.getMusic());
			}
			
			// 应用
			if (numOfApp > 0) {
				HistoryGroup item = new HistoryGroup();
				item.setType(3);
				item.setIcon(groupIcons[3]);
				item.setName(groupNames[3]);
				item.setCount(numOfApp);
				groups.add(item);

				// 当前应用
				setGroupItems(3, data.getApps());
			}
			
			// 其它
			if (numOfOther > 0) {
				HistoryGroup item = new HistoryGroup();
				item.setType(4);
				item.setIcon(groupIcons[4]);
				item.setName(groupNames[4]);
				item.setCount(numOfOther);
				groups.add(item);

				// 当前其它
				setGroupItems(4, data.getOthers());
			}
		}
	}

	/**
	 * Stores the list at the position of the group with the given type, so it must run after that
	 * group has been added; with no matching group nothing is stored.
	 */
	private <T> void setGroupItems(int type, List<T> items) {
		for ( int i=0; i<this.groups.size(); i++ ) {
			if ( this.groups.get(i).getType() == type ) {
				this.groupItems[i] = (List<Object>)items;
				break;
			}
		}
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public Object getGroup(int groupPosition) {
		// Out-of-range positions or missing data give null instead of throwing.
		return (groups == null || (groupPosition < 0 || groupPosition >= groups.size()))
				? null : groups.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return (groups != null) ? groups.size() : 0;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// The id is the category type, which stays the same for a category wherever its group
		// sits; this is what hasStableIds promises.
		return (groups == null || (groupPosition < 0 || groupPosition >= groups.size()))
				? -1 : groups.get(groupPosition).getType();
	}

	/**
	 * Looks up a list by category type instead of position, returning null when no group has that
	 * type.
	 */
	private <T> List<T> getGroupItems(int groupId) {
		for ( int i=0; i<this.groups.size(); i++ ) {
			if ( this.groups.get(i).getType() == groupId ) {
				return (List<T>)this.groupItems[i];
			}
		}
		return null;
	}
	
	/**
	 * Reuses the holder stored in convertView's tag. The arrow is hidden at inflation, and the
	 * divider is hidden only above the first group.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if ( convertView == null ) {
			convertView = inflater.inflate(LayoutIds.groupItem, null);
			
			holder = new GroupViewHolder();
			holder.icon = (ImageView)convertView.findViewById(IdRes.groupIcon);
			holder.name = (TextView)convertView.findViewById(IdRes.groupName);
			holder.count = (TextView)convertView.findViewById(IdRes.groupCount);
			holder.arrow = (ImageView)convertView.findViewById(IdRes.groupArrow);
			holder.divider = convertView.findViewById(IdRes.divider);
			convertView.setTag(holder);
			
			holder.arrow.setVisibility(View.GONE);
			
			convertView.setOnClickListener(this);
		}
		else {
			holder = (GroupViewHolder)convertView.getTag();
		}

		HistoryGroup item = groups.get(groupPosition);
		holder.icon.setImageResource(item.getIcon());
		holder.name.setText(item.getName());
		holder.count.setText(String.format(groupCountFormat, item.getCount()));
		holder.arrow.setImageResource(isExpanded ? 
				DeviceIconRes.arrowExpanded : DeviceIconRes.arrowCollapsed);
		holder.divider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		
		return convertView;
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child rows are identified by their row position within the group.
		return childPosition;
	}
	
	
	/**
	 * Positions outside the list are ignored. In edit mode the bean becomes the view's tag for the
	 * check listener and the open action is hidden; otherwise the file path is set and the open
	 * action shown.
	 */
	private static <T> void bindMusicView(KTransferMusicView view, int groupPosition, int childPosition, List<T> list, 
			boolean selecting, boolean editMode) {
		if ( childPosition < 0 || childPosition >= list.size() ) {
			return;
		}
		
		MusicBean music = (MusicBean)list.get(childPosition);
		
		view.setNameText(music.getDisplayName());
		view.setAlbumText(music.getAlbum());
		view.setArtistText(music.getArtist());
		view.setSizeText(FormatUtils.formatSize(music.getSize()));
		
		// If either the artist or the album is missing, the view falls back to its default detail
		// text.
		if ( TextUtils.isEmpty(music.getArtist()) || TextUtils.isEmpty(music.getAlbum()) ) {
			view.resetDetailText();
		}
		
		if ( editMode ) {
			view.setTag(music);
			view.setActionVisible(true);
			view.setActionIcon(music.getTransferFlag() == OperationStatus.DONE);
			view.setFilePath(null);
			view.setOpenVisible(false);
		}
		else {
			view.setActionVisible(false);
			view.setFilePath(music.getPath());
			view.setOpenVisible(true);
		}
	}
	
	/**
	 * Same pattern as the music view: in edit mode it tags the bean and hides install, otherwise
	 * it exposes the APK path. With no icon it resets to the view's default icon.
	 */
	private static <T> void bindAppView(KTransferAppView view, int groupPosition, int childPosition, List<T> list,
			boolean selecting, boolean editMode) {
		if ( childPosition < 0 || childPosition >= list.size() ) {
			return;
		}
		
		AppBean app = (AppBean)list.get(childPosition);
		String strSize = FormatUtils.formatSize(app.getSize());
		
		view.setNameText(app.getDisplayName());
		view.setSizeText(String.format(appSizeFormat, strSize));
		if ( app.getIcon() == null ) {
			view.resetIcon();
		}
		else {
			view.setIconDrawable(app.getIcon());
		}
		view.setStatusText(app.getVersionName());
		
		if ( editMode ) {
			view.setTag(app);
			view.setActionVisible(true);
			view.setActionIcon(app.getTransferFlag() == OperationStatus.DONE);
			view.setApkPath(null);
			view.setInstallVisible(false);
		}
		else {
			view.setActionVisible(false);
			view.setApkPath(app.getPath());
			view.setInstallVisible(true);
		}
	}
	
	/**
	 * Same pattern with only a name, a size and the edit-mode check state; outside edit mode only
	 * the action is hidden.
	 */
	private static <T> void bindOtherView(KTransferOtherView view, int groupPosition, int childPosition, List<T> list,
			boolean selecting, boolean editMode) {
		if ( childPosition < 0 || childPosition >= list.size() ) {
			return;
		}
		
		OtherBean other = (OtherBean)list.get(childPosition);
		String strSize = FormatUtils.formatSize(other.getSize()); 
				
        view.setNameText(other.getDisplayName());
        view.setSizeText(String.format(otherSizeFormat, strSize));
        
        if ( editMode ) {
			view.setTag(other);
			view.setActionVisible(true);
			view.setActionIcon(other.getTransferFlag() == OperationStatus.DONE);
		}
		else {
			view.setActionVisible(false);
		}
	}
	
	/**
	 * Chooses the row type by the group's category id, not its position. An out-of-range group or
	 * child gets an empty TextView instead of failing.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AppLog.debug("KRecvHistoryFileActivity", 
				"[getChildView] groupPosition=" + groupPosition 
					+ ", childPosition=" + childPosition);
		View view = null;
		
		// 检查索引值
		if ( groupPosition < 0 || groupPosition >= this.groupItems.length ) {
			return new TextView(activity);
		}
		
		int childCount = getChildrenCount(groupPosition);
		if ( childPosition < 0 || childPosition >= childCount ) {
			return new TextView(activity);
		}
		
		long groupId = getGroupId(groupPosition);
		if ( groupId == 0 ) { // 图片
			ChildViewHolder holder = null;
			// A recycled view may come from another category, so anything whose tag is not a
			// ChildViewHolder is replaced with a newly inflated row.
			if ( convertView == null || !(convertView.getTag() instanceof ChildViewHolder) ) {
				convertView = inflater.inflate(LayoutIds.imageRow, null);
				
				holder = new ChildViewHolder();
				holder.images[0] = (KImageView)convertView.findViewById(IdRes.image1);
				holder.images[1] = (KImageView)convertView.findViewById(IdRes.image2);
				holder.images[2] = (KImageView)convertView.findViewById(IdRes.image3);
				holder.images[3] = (KImageView)convertView.findViewById(IdRes.image4);
				holder.checks[0] = (ImageView)convertView.findViewById(IdRes.check1);
				holder.checks[1] = (ImageView)convertView.findViewById(IdRes.check2);
				holder.checks[2] = (ImageView)convertView.findViewById(IdRes.check3);
				holder.checks[3] = (ImageView)convertView.findViewById(IdRes.check4);
				holder.divider = convertView.findViewById(IdRes.divider);
				
				// Click listeners are attached once per inflated row; later binds only change tags
				// and content.
				for ( int i=0; i<4; i++ ) {
					holder.images[i].setState(ImageState.DONE);
					holder.images[i].setOnClickListener(imageClickListener);
					holder.checks[i].setOnClickListener(checkClickListener);
				}
				convertView.setTag(holder);
			}
			else {
				holder = (ChildViewHolder)convertView.getTag();
			}
			
			// The child position acts as the row page, so row 1 shows items 4 to 7.
			holder.bind(groupPosition, childPosition, groupItems[groupPosition], selecting, scrolling, false, editMode, iconLoader);
			// The divider appears only under the last row of the group.
			holder.divider.setVisibility((childPosition + 1 == childCount) ? View.VISIBLE : View.GONE);
			view = convertView;
		}
		else if ( groupId == 1 ) { // 视频
			ChildViewHolder holder = null;
			if ( convertView == null || !(convertView.getTag() instanceof ChildViewHolder) ) {
				convertView = inflater.inflate(LayoutIds.imageRow, null);
				
				holder = new ChildViewHolder();
				holder.images[0] = (KImageView)convertView.findViewById(IdRes.image1);
				holder.images[1] = (KImageView)convertView.findViewById(IdRes.image2);
				holder.images[2] = (KImageView)convertView.findViewById(IdRes.image3);
				holder.images[3] = (KImageView)convertView.findViewById(IdRes.image4);
				holder.checks[0] = (ImageView)convertView.findViewById(IdRes.check1);
				holder.checks[1] = (ImageView)convertView.findViewById(IdRes.check2);
				holder.checks[2] = (ImageView)convertView.findViewById(IdRes.check3);
				holder.checks[3] = (ImageView)convertView.findViewById(IdRes.check4);
				holder.divider = convertView.findViewById(IdRes.divider);
				
				for ( int i=0; i<4; i++ ) {
					holder.images[i].setState(ImageState.DONE);
					holder.images[i].setOnClickListener(imageClickListener);
					holder.checks[i].setOnClickListener(checkClickListener);
				}
				convertView.setTag(holder);
			}
			else {
				holder = (ChildViewHolder)convertView.getTag();
			}
			
			holder.bind(groupPosition, childPosition, groupItems[groupPosition], selecting, scrolling, true, editMode, iconLoader);
			holder.divider.setVisibility((childPosition + 1 == childCount) ? View.VISIBLE : View.GONE);
			view = convertView;
		}
		else if ( groupId == 2 ) { // 音乐
			KTransferMusicView musicView = null;
			// Music rows are views of their own class, so the instanceof check decides whether a
			// recycled view can be reused.
			if ( convertView == null || !(convertView instanceof KTransferMusicView) ) {
				musicView = new KTransferMusicView(activity);
				convertView = musicView;
				musicView.setState(MusicViewState.DONE);
				musicView.setClickListener(checkClickListener);
			}
			else {
				musicView = (KTransferMusicView)convertView;
			}
			
			bindMusicView(musicView, groupPosition, childPosition, groupItems[groupPosition], selecting, editMode);
			// Passes whether this is the last row of the group.
			musicView.setContentMode((childPosition + 1 == childCount));
			view = convertView;
		}
		else if ( groupId == 3 ) { // 应用
			KTransferAppView appView = null;
			if ( convertView == null || !(convertView instanceof KTransferAppView) ) {
				appView = new KTransferAppView(activity);
				convertView = appView;
				appView.setState(AppViewState.DONE);
				appView.setClickListener(checkClickListener);
			}
			else {
				appView = (KTransferAppView)convertView;
			}

			bindAppView(appView, groupPosition, childPosition, groupItems[groupPosition], selecting, editMode);
			appView.setContentMode((childPosition + 1 == childCount));
			view = convertView;
		}
		else if ( groupId == 4 ) { // 其它
			KTransferOtherView otherView = null;
			if ( convertView == null || !(convertView instanceof KTransferOtherView ) ) {
				otherView = new KTransferOtherView(activity);
				convertView = otherView;
				otherView.setState(OtherViewState.DONE);
				otherView.setClickListener(checkClickListener);
			}
			else {
				otherView = (KTransferOtherView)convertView;
			}

			bindOtherView(otherView, groupPosition, childPosition, groupItems[groupPosition], selecting, editMode);
			otherView.setContentMode((childPosition + 1 == childCount));
			
			view = convertView;
		}
		else { // 未知
			AppLog.error("KRecvHistoryFileActivity",
					"[getView] >>>>> UNKNOW");
			view = new TextView(activity);
		}
		
		return view;
	}
	
	/**
	 * Image and video items are packed four to a row and rounded up, so 9 images give ceil(9 /
	 * 4.0) = 3 rows; other categories have one row per item.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		long groupId = getGroupId(groupPosition);
		
		int itemCount = groupItems[groupPosition] != null ? groupItems[groupPosition].size() : 0;
		int rowCount = itemCount;
		// 图片和视频每行显示4个
		if ( groupId == 0 || groupId == 1 ) { 
			rowCount = (int)Math.ceil(itemCount / 4.0);
		}
		return rowCount;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
	 * A fling sets scrolling without a refresh. Becoming idle or touch-scrolling clears the flag
	 * and redraws, so rows bound during the fling are bound again with scrolling false.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrolling = false;
			notifyDataSetChanged();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			scrolling = true;
			break;
		}
	}
	
	
	// //////////////////////////////////////////////////////////////////////////////////
	private OnClickListener imageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Outside edit mode an image tap does nothing. In edit mode it is handled like a check
			// tap, since the image and its check carry the same bean as tag.
			if ( editMode ) {
				checkClickListener.onClick(v);
			}
		}
	};
	private OnClickListener checkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views whose tag is null or not a MediaBean, such as empty grid slots, are ignored.
			Object tag = v.getTag();
			if ( !(tag instanceof MediaBean) ) {
				return;
			}
			
			MediaBean bean = (MediaBean)tag;
			// Locks on the adapter, the same monitor used by setAllSelected and getSelectedMedia,
			// so the flag flip and the count change happen together.
			synchronized (HistoryExpandableAdapter.this) {
				if ( bean.getTransferFlag() == OperationStatus.DONE ) {
					bean.setTransferFlag(OperationStatus.UNDO);
					selectedCount--;
				}
				else {
					bean.setTransferFlag(OperationStatus.DONE);
					selectedCount++;
				}
			}
			
			notifyDataSetChanged();
		}
	};
}
