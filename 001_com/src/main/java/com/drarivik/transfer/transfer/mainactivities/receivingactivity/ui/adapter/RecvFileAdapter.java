/*
 * Drives the expandable list on the receive screen, with one group per file category that has a
 * non-zero count. Each child is either a row of up to four image or video tiles or a single music,
 * app, document or other item. The constructor builds the groups from the counts, setChildren
 * attaches each category's bean list, and getChildrenCount, getChildView and the bind methods turn
 * those lists into rows. Group headers, the pinned header and highlightPosition share the expanded
 * flag and icon kept on each HistoryGroup. The list view reference comes from
 * configurePinnedHeader, and onScrollStateChanged sets the scrolling flag used while binding.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.DocumentBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.icon.IconLoader;
import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryGroup;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.KRecvFileActivity;
import com.drarivik.transfer.transfer.widget.AppViewState;
import com.drarivik.transfer.transfer.widget.DocState;
import com.drarivik.transfer.transfer.widget.GroupHeaderListener;
import com.drarivik.transfer.transfer.widget.KTransferAppView;
import com.drarivik.transfer.transfer.widget.KTransferDocView;
import com.drarivik.transfer.transfer.widget.KTransferGroupHeadBar;
import com.drarivik.transfer.transfer.widget.KTransferImageView;
import com.drarivik.transfer.transfer.widget.KTransferMusicView;
import com.drarivik.transfer.transfer.widget.KTransferOtherView;
import com.drarivik.transfer.transfer.widget.MusicViewState;
import com.drarivik.transfer.transfer.widget.OtherViewState;
import com.drarivik.transfer.transfer.widget.PinnedHeaderAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class RecvFileAdapter extends BaseExpandableListAdapter implements OnScrollListener, PinnedHeaderAdapter, GroupHeaderListener {
	private final String logTag = "MyRecvAdapter";

	/**
	 * Six category titles whose index is the category type used throughout: 0 images, 1 videos, 2
	 * music, 3 apps, 4 documents, 5 other, matching the dispatch in getChildView.
	 */
	public final String[] categoryTitles = { "\u56fe\u7247", "\u89c6\u9891",
			"\u97f3\u4e50", "\u5e94\u7528", "\u6587\u6863", "\u5176\u4ed6" };
	// 每类分组的图标：初始、复位、选中
	private final int[][] categoryResIds = {
			{ DeviceIconRes.ic_image_group, DeviceIconRes.ic_image_group_normal, DeviceIconRes.ic_image_group_selected },
			{ DeviceIconRes.ic_video_group, DeviceIconRes.ic_video_group_normal, DeviceIconRes.ic_video_group_selected },
			{ DeviceIconRes.ic_music_group, DeviceIconRes.ic_music_group_normal, DeviceIconRes.ic_music_group_selected },
			{ DeviceIconRes.ic_app_group, DeviceIconRes.ic_app_group_normal, DeviceIconRes.ic_app_group_selected },
			{ DeviceIconRes.ic_image_group, DeviceIconRes.ic_image_group_normal, DeviceIconRes.ic_image_group_selected },
			{ DeviceIconRes.ic_other_group, DeviceIconRes.ic_other_group_normal, DeviceIconRes.ic_other_group_selected } };
	/**
	 * Child lists are indexed by group position, not by category type, so with no images the video
	 * list sits at index 0. Entries stay null until setChildren supplies them.
	 */
	private final List<Object>[] groupChildren = new ArrayList[categoryTitles.length];

	Activity activity = null;
	private String countFormat = null;
	private String appSizeFormat = null;
	private String docSizeFormat = null;
	private String otherSizeFormat = null;

	/**
	 * Passed to the bind methods as selectable; when true, IDLE items show the error state and
	 * items in progress show done.
	 */
	private boolean selecting = false;
	/**
	 * True only during a fling; bindAppView passes its negation to the icon loader, and
	 * ChildViewHolder.bind receives it as well.
	 */
	private boolean scrolling = false;
	private ArrayList<HistoryGroup> groups = null;

	public PinnedHeaderExpandableListView listView = null;
	private View headerView = null;
	/**
	 * Group position currently drawn in the pinned header.
	 */
	int headerGroup = 0;
	/**
	 * Forces the next configurePinnedHeader call to redraw even when the header group is
	 * unchanged; collapseAll sets it and it is cleared after one redraw.
	 */
	private boolean headerNeedsUpdate = true;
	private OnClickListener clickListener = new RecvTileClickListener(this);
	private LayoutInflater inflater;
	IconLoader iconLoader;//缩略图加载器
	static final Point thumbSize = new Point(120, 120);

	/**
	 * The six counts come in category type order, so their index in the counts array is the type
	 * stored on each group.
	 */
	public RecvFileAdapter(Activity activity, int numOfImage, int numOfVideo, int numOfAudio, int numOfApp, int numOfDoc, int numOfOther, IconLoader iconLoader) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		AppLog.d(logTag, "[MyAdapter] >>>>> numOfImage=" + numOfImage + ", numOfVideo=" + numOfVideo + ", numOfAudio="
				+ numOfAudio + ", numOfApp=" + numOfApp + ", numOfDoc=" + numOfDoc + ", numOfOther=" + numOfOther);

		// 只为数量大于0的类别建立分组，类别号即为下标
		groups = new ArrayList<HistoryGroup>();
		// Example: counts 0, 3, 0, 2, 0, 0 give two groups, videos at position 0 and apps at
		// position 1.
		int[] counts = { numOfImage, numOfVideo, numOfAudio, numOfApp, numOfDoc, numOfOther };
		for (int type = 0; type < counts.length; type++) {
			if (counts[type] > 0) {
				HistoryGroup group = new HistoryGroup();
				group.setType(type);
				// New groups start with the initial icon (column 0), which collapseAll and
				// highlightPosition later replace with the normal or selected one.
				group.setIconRes(categoryResIds[type][0]);
				group.setTitle(categoryTitles[type]);
				// This raw item count is what highlightPosition sums to locate a group, while
				// getChildrenCount uses the attached list size instead.
				group.setCount(counts[type]);
				groups.add(group);
			}
		}

		// Format strings are read once; countFormat is filled with the group count for both the
		// group row and the pinned header.
		countFormat = activity.getResources().getString(StringRes.group_count_format);
		appSizeFormat = activity.getResources().getString(StringRes.app_size_format);
		docSizeFormat = activity.getResources().getString(StringRes.doc_size_format);
		otherSizeFormat = activity.getResources().getString(StringRes.other_size_format);
		this.iconLoader = iconLoader;
	}

	/**
	 * Finds the group with a matching type and stores the list at that group's position. A type
	 * with no group (zero count) is ignored, and the unchecked cast lets any bean list in; the
	 * bind methods cast each element back to their category's bean class.
	 */
	public <T> void setChildren(int type, List<T> list) {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getType() == type) {
				groupChildren[i] = (List<Object>) list;
				break;
			}
		}
	}

	/**
	 * Returns the attached list, or null when the type has no group or setChildren was not called
	 * for it.
	 */
	public <T> List<T> getChildren(int type) {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getType() == type) {
				return (List<T>) groupChildren[i];
			}
		}
		return null;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object obj = null;
		// Out-of-range positions give null instead of throwing.
		if (groupPosition >= 0 && groupPosition < groups.size()) {
			obj = groups.get(groupPosition);
		}
		return obj;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * One view type per group position, paired with getChildType returning the position, so a
	 * recycled convertView always comes from the same group and the casts in getChildView match
	 * its class.
	 */
	@Override
	public int getChildTypeCount() {
		return groups.size();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is the category type, which is fixed for a group since groups are built once, in
		// line with hasStableIds; out-of-range positions give -1.
		long id = -1;
		if (groupPosition >= 0 && groupPosition < groups.size()) {
			id = groups.get(groupPosition).getType();
		}
		return id;
	}

	/**
	 * Resets each group to its normal icon (column 1) and clears its expanded flag. This changes
	 * only adapter state, not the list's expansion, and asks the pinned header to redraw on its
	 * next configure call.
	 */
	public void collapseAll() {
		int type;
		for (int i = 0; i < groups.size(); i++) {
			type = groups.get(i).getType();
			groups.get(i).setIconRes(categoryResIds[type][1]);
			groups.get(i).setExpanded(false);
		}
		headerNeedsUpdate = true;
	}

	/**
	 * Maps a flat item position, counted across groups in order, to a group and child row using
	 * each group's stored count. Groups passed over are marked unexpanded, the matching one gets
	 * the selected icon and expanded flag, and later groups are untouched. Example: images 10,
	 * music 5. Position 12 passes images (cumulative 10) and selects music child 2, while position
	 * 6 selects image row 6 / 4 = 1. A position past all counts only unmarks every group.
	 */
	public void highlightPosition(int position) {
		int type;
		int groupCumulativeSize = 0;
		int absoluteChP;

		for (int i = 0; i < groups.size(); i++) {
			if (position >= groupCumulativeSize + groups.get(i).getCount()) {
				groups.get(i).setExpanded(false);
				groupCumulativeSize += groups.get(i).getCount();
				continue;
			} else {
				type = groups.get(i).getType();
				groups.get(i).setExpanded(true);
				if (type == 0 || type == 1) {
					// 图片和视频每行显示4项
					absoluteChP = (position - groupCumulativeSize) / 4;
					groups.get(i).setIconRes(categoryResIds[type][2]);

					// The list moves to the child only while the static flag from
					// KRecvFileActivity is false; this relies on listView having been assigned,
					// which configurePinnedHeader does.
					if (!KRecvFileActivity.mHasGridViewScrolled) {
						listView.setSelectedChild(i, absoluteChP, true);
					}
				} else {
					absoluteChP = position - groupCumulativeSize;
					groups.get(i).setIconRes(categoryResIds[type][2]);

					if (!KRecvFileActivity.mHasGridViewScrolled) {
						listView.setSelectedChild(i, absoluteChP, true);
					}
				}
				break;
			}
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		KTransferGroupHeadBar groupHeader = null;
		if (convertView != null) {
			groupHeader = (KTransferGroupHeadBar) convertView;
		} else {
			groupHeader = new KTransferGroupHeadBar(activity);
		}

		HistoryGroup group = groups.get(groupPosition);
		groupHeader.setTitle(group.getTitle());
		groupHeader.setCountText(String.format(countFormat, group.getCount()));
		groupHeader.setIcon(group.getIconRes());

		// The first group has no divider above it.
		if (groupPosition == 0) {
			groupHeader.setTopDividerVisibility(View.GONE);
		} else {
			groupHeader.setTopDividerVisibility(View.VISIBLE);
		}
		// The bar's expanded state follows the list's isExpanded, while the icon variant follows
		// the HistoryGroup flag set by highlightPosition and collapseAll, so the two can differ.
		groupHeader.setExpanded(isExpanded);
		if (group.isExpanded()) {
			groupHeader.showSelectedIcon(group.getIconRes());
		} else {
			groupHeader.showNormalIcon(group.getIconRes());
		}

		return groupHeader;
	}

	@Override
	public void configurePinnedHeader(PinnedHeaderExpandableListView list, View header, int position, int alpha, boolean isSticky) {
		// Kept for highlightPosition and refreshGroupHeader.
		listView = list;
		headerView = header;

		if (position == alpha && !isSticky && !headerNeedsUpdate) {
			return;
		}

		headerGroup = alpha;
		if (groups != null && headerGroup >= 0 && headerGroup < groups.size()) {
			headerView.setVisibility(View.VISIBLE);
			GroupViewHolder holder = (GroupViewHolder) headerView.getTag();

			HistoryGroup group = groups.get(headerGroup);
			holder.iconView.setImageResource(group.getIconRes());
			holder.titleView.setText(group.getTitle());
			holder.countView.setText(String.format(countFormat, group.getCount()));
			// The arrow reflects the list's real expansion of the header group.
			holder.arrowView.setImageResource(listView.isGroupExpanded(headerGroup) ? DeviceIconRes.ic_arrow_expanded
					: DeviceIconRes.ic_arrow_collapsed);
		}

		// Clearing here means a request from collapseAll causes exactly one forced redraw.
		if (headerNeedsUpdate) {
			headerNeedsUpdate = false;
		}
	}

	/**
	 * Child data is read from groupChildren directly, not through getChild.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Out-of-range positions return without touching the view. With selectable true, IDLE shows
	 * the error state and DOING shows done; otherwise DOING shows a percentage.
	 */
	private <T> void bindMusicView(KTransferMusicView view, int groupPosition, int childPosition, List<T> children, boolean selectable) {
		if (childPosition < 0 || childPosition >= children.size())
			return;
		MusicBean info = (MusicBean) children.get(childPosition);
		String title = info.getDisplayName();
		String artist = info.getArtist();
		String album = info.getAlbum();
		view.setTitle(title);
		view.setArtist(artist);
		view.setAlbum(album);
		// Artist and album lines are hidden when either value is empty.
		if (TextUtils.isEmpty(album) || TextUtils.isEmpty(artist)) {
			view.hideArtistAlbum();
		}
		String sizeStr = FormatUtils.formatSize(info.getSize());
		view.setSizeText(sizeStr);
		switch (info.getState()) {
		case IDLE:
			view.setState(selectable ? MusicViewState.ERROR : MusicViewState.IDLE);
			break;
		case DOING:
			if (selectable) {
				view.setState(MusicViewState.DONE);
			} else {
				view.setState(MusicViewState.DOING);
				long total = info.getSize();
				if (total > 0) {
					// The product is formed in long before dividing, so large sizes do not
					// overflow; 512 of 2048 bytes gives 25. The total > 0 check avoids dividing by
					// zero.
					int progress = (int) (100 * info.getTransferedSize() / total);
					view.setProgress(progress);
				}
			}
			break;
		case DONE:
			view.setState(MusicViewState.DONE);
			view.setPath(info.getPath());
			// Play is offered only while KRecvFileActivity reports no transfer running.
			view.setPlayVisible(!KRecvFileActivity.mTransfering);
			view.setSizeText(FormatUtils.formatSize(info.getSize()));
			break;
		case ERROR:
			view.setState(MusicViewState.ERROR);
			break;
		}
	}

	/**
	 * The tag is set to the bean before any load so the callbacks can tell whether the view was
	 * recycled meanwhile. A thumbnail URL is used first; otherwise the icon is loaded from the
	 * item's path, and only once the item is DONE.
	 */
	private <T> void bindAppView(final KTransferAppView view, int groupPosition, int childPosition, List<T> children, boolean selectable, boolean scrolling) {
		if (childPosition < 0 || childPosition >= children.size()) {
			return;
		}
		final AppBean info = (AppBean) children.get(childPosition);

		String sizeStr = FormatUtils.formatSize(info.getSize());
		view.setName(info.getDisplayName());
		view.setSizeText(String.format(appSizeFormat, sizeStr));
		view.setVersionName(info.getVersionName());

		Bitmap bm = null;
		view.setTag(info);
		if (!TextUtils.isEmpty(info.getThumbUrl())) {
			view.setTag(info);
			// The last argument is false during a fling.
			bm = iconLoader.loadIcon(info, new IconCallback() {
				@Override
				public void onIconLoaded(Bitmap bm, MediaBean thisInfo) {
					// 因为异步加载缩略图，可能出现异步回调时适配器中对应的view已经被重用的情况
					MediaBean viewInfo = (MediaBean)view.getTag();

					// View tag当前值为最新的AppBean，且图标不为空了，则设为view的图标
					if (bm != null && viewInfo == thisInfo) {
						view.setIcon(bm);
					}
				}
			}, !scrolling);
		} else if (!TextUtils.isEmpty(info.getPath()) && info.getState() == TaskState.DONE) {
			view.setTag(info);
			bm = iconLoader.loadAppIcon(info, new IconCallback() {
				@Override
				public void onIconLoaded(Bitmap bm, MediaBean thisInfo) {
					MediaBean viewInfo = (MediaBean)view.getTag();
					if (bm != null && viewInfo == thisInfo) {
						view.setIcon(bm);
					}
				}
			}, !scrolling);
		}
		// A bitmap returned at once is shown directly; otherwise the default icon stays until a
		// callback replaces it.
		if (bm == null) {
			view.setDefaultIcon();
		} else {
			view.setIcon(bm);
		}

		switch (info.getState()) {
		case IDLE:
			view.setState(selectable ? AppViewState.ERROR : AppViewState.IDLE);
			break;
		case DOING:
			if (selectable) {
				view.setState(AppViewState.DONE);
			} else {
				view.setState(AppViewState.DOING);
				long total = info.getSize();
				if (total > 0) {
					int progress = (int) (100 * info.getTransferedSize() / total);
					view.setProgress(progress);
				}
			}
			break;
		case DONE:
			view.setState(AppViewState.DONE);
			view.setPath(info.getPath());
			// The install control is shown only while no transfer is running.
			view.setInstallVisible(!KRecvFileActivity.mTransfering ? true : false);
			break;
		case ERROR:
			view.setState(AppViewState.ERROR);
			break;
		}
	}

	/**
	 * Same bounds check and state mapping as bindMusicView, with the size shown through
	 * docSizeFormat and no icon loading.
	 */
	private <T> void bindDocView(KTransferDocView view, int groupPosition, int childPosition, List<T> children, boolean selectable, boolean scrolling) {
		if (childPosition < 0 || childPosition >= children.size())
			return;
		DocumentBean info = (DocumentBean) children.get(childPosition);

		String sizeStr = FormatUtils.formatSize(info.getSize());
		view.setName(info.getDisplayName());
		view.setSizeText(String.format(docSizeFormat, sizeStr));

		switch (info.getState()) {
		case IDLE:
			view.setState(selectable ? DocState.ERROR : DocState.IDLE);
			break;
		case DOING:
			if (selectable) {
				view.setState(DocState.DONE);
			} else {
				view.setState(DocState.DOING);
				long total = info.getSize();
				if (total > 0) {
					int progress = (int) (100 * info.getTransferedSize() / total);
					view.setProgress(progress);
				}
			}
			break;
		case DONE:
			view.setState(DocState.DONE);
			break;
		case ERROR:
			view.setState(DocState.ERROR);
			break;
		}
	}

	/**
	 * Same bounds check and state mapping as bindDocView, with the size shown through
	 * otherSizeFormat.
	 */
	private <T> void bindOtherView(KTransferOtherView view, int groupPosition, int childPosition, List<T> children, boolean selectable, boolean scrolling) {
		if (childPosition < 0 || childPosition >= children.size()) {
			return;
		}

		OtherBean info = (OtherBean) children.get(childPosition);
		String sizeStr = FormatUtils.formatSize(info.getSize());
		view.setName(info.getDisplayName());
		view.setSizeText(String.format(otherSizeFormat, sizeStr));

		switch (info.getState()) {
		case IDLE:
			view.setState(selectable ? OtherViewState.ERROR : OtherViewState.IDLE);
			break;
		case DOING:
			if (selectable) {
				view.setState(OtherViewState.DONE);
			} else {
				view.setState(OtherViewState.DOING);
				long total = info.getSize();
				if (total > 0) {
					int progress = (int) (100 * info.getTransferedSize() / total);
					view.setProgress(progress);
				}
			}
			break;
		case DONE:
			view.setState(OtherViewState.DONE);
			break;
		case ERROR:
			view.setState(OtherViewState.ERROR);
			break;
		}
	}

	/**
	 * Image and video groups share the four-tile row layout, with a ChildViewHolder stored as the
	 * row's tag; the two branches differ only in the last argument to bind. The other categories
	 * use one custom view per child, created on first use and rebound on reuse.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// For images and videos, getChildrenCount counts rows, so childPosition here is a row
		// index.
		if (groupPosition < 0 || groupPosition >= groupChildren.length || childPosition < 0 || childPosition >= getChildrenCount(groupPosition)) {
			return null;
		}

		// getChildType returns the group position, so this looks up that group's category type.
		int groupType = getChildType(groupPosition, childPosition);
		int type = groups.get(groupType).getType();

		View view = null;
		if (type == 0) {
			ChildViewHolder holder = null;
			if (convertView != null) {
				holder = (ChildViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(LayoutIds.item_image_row, null);

				holder = new ChildViewHolder(this);
				holder.imageViews[0] = (KTransferImageView) convertView.findViewById(IdRes.image_view_first);
				holder.imageViews[1] = (KTransferImageView) convertView.findViewById(IdRes.image_view_second);
				holder.imageViews[2] = (KTransferImageView) convertView.findViewById(IdRes.image_view_third);
				holder.imageViews[3] = (KTransferImageView) convertView.findViewById(IdRes.image_view_fourth);
				holder.divider = convertView.findViewById(IdRes.divider_line);

				// All four tiles share the one click listener built with this adapter.
				for (int i = 0; i < 4; i++) {
					holder.imageViews[i].setOnClickListener(clickListener);
				}

				convertView.setTag(holder);
			}

			holder.bind(groupPosition, childPosition, groupChildren[groupPosition], selecting, scrolling, false);
			// Only the group's last row shows the divider; it is set on every bind because rows
			// are recycled.
			if (childPosition + 1 == getChildrenCount(groupPosition)) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}

			view = convertView;
		} else if (type == 1) {
			ChildViewHolder holder = null;
			if (convertView != null) {
				holder = (ChildViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(LayoutIds.item_image_row,
						null);

				holder = new ChildViewHolder(this);
				holder.imageViews[0] = (KTransferImageView) convertView.findViewById(IdRes.image_view_first);
				holder.imageViews[1] = (KTransferImageView) convertView.findViewById(IdRes.image_view_second);
				holder.imageViews[2] = (KTransferImageView) convertView.findViewById(IdRes.image_view_third);
				holder.imageViews[3] = (KTransferImageView) convertView.findViewById(IdRes.image_view_fourth);
				holder.divider = convertView.findViewById(IdRes.divider_line);

				for (int i = 0; i < 4; i++) {
					holder.imageViews[i].setOnClickListener(clickListener);
				}

				convertView.setTag(holder);
			}

			holder.bind(groupPosition, childPosition, groupChildren[groupPosition], selecting, scrolling, true);
			if (childPosition + 1 == getChildrenCount(groupPosition)) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}

			view = convertView;
		} else if (type == 2) {
			if (convertView != null) {
				view = convertView;
			} else {
				// New music views start with play hidden; bindMusicView sets it only for DONE
				// items.
				view = new KTransferMusicView(activity);
				((KTransferMusicView) view).setPlayVisible(false);
			}
			bindMusicView((KTransferMusicView) view, groupPosition, childPosition, groupChildren[groupPosition], selecting);
			((KTransferMusicView) view).setLastItem(childPosition + 1 == getChildrenCount(groupPosition));
		} else if (type == 3) {
			if (convertView != null) {
				view = convertView;
			} else {
				// New app views start with install hidden; bindAppView sets it only for DONE
				// items.
				view = new KTransferAppView(activity);
				((KTransferAppView) view).setInstallVisible(false);
			}
			bindAppView((KTransferAppView) view, groupPosition, childPosition, groupChildren[groupPosition], selecting, scrolling);
			((KTransferAppView) view).setContentMode(childPosition + 1 == getChildrenCount(groupPosition));
		} else if (type == 4) {
			if (convertView != null) {
				view = convertView;
			} else {
				view = new KTransferDocView(activity);
			}
			bindDocView((KTransferDocView) view, groupPosition, childPosition, groupChildren[groupPosition], selecting, scrolling);
			((KTransferDocView) view).setLastItem(childPosition + 1 == getChildrenCount(groupPosition));
		} else if (type == 5) {
			if (convertView != null) {
				view = convertView;
			} else {
				view = new KTransferOtherView(activity);
			}
			bindOtherView((KTransferOtherView) view, groupPosition, childPosition, groupChildren[groupPosition], selecting, scrolling);
			((KTransferOtherView) view).setLastItem(childPosition + 1 == getChildrenCount(groupPosition));
		} else {
			// An unknown type yields a placeholder text view.
			AppLog.d(logTag, "[getView] >>>>> UNKNOW");
			view = new TextView(activity);
			((TextView) view).setText("INVALID");
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Image and video groups count rows of four, rounded up: 10 images give ceil(10 / 4.0) = 3
		// rows. A group whose list was never set has zero children.
		long type = getGroupId(groupPosition);
		int groupCount = (groupChildren[groupPosition]!=null)?groupChildren[groupPosition].size():0;
		if (type == 0 || type == 1) {
			return (int) Math.ceil((groupCount) / 4.0);
		}
		return groupCount;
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
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling sets scrolling. Returning to idle or touch scroll clears it, and
		// notifyDataSetChanged rebinds the visible rows with scrolling false.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			this.scrolling = false;
			notifyDataSetChanged();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			this.scrolling = true;
			break;
		}
	}

	@Override
	public void refreshGroupHeader() {
		// Invalidating the list redraws the pinned header; nothing happens before a list has been
		// assigned.
		if (listView != null) {
			listView.invalidate();
		}
	}

}
