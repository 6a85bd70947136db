/*
 * Turns one transfer's TransferData into a two-level list whose groups are the non-empty
 * categories among images, videos, music and apps, in that order. setData must run before the list
 * asks for views: it builds the groups and stores each category's items in childData at the
 * group's position. The group's id keeps the category index 0 to 3 that getChildView switches on.
 * Images and videos show four thumbnails per row through ChildViewHolder2, while each music or app
 * item gets its own KTransferMusicView or KTransferAppView. The scroll listener keeps a fling flag
 * that is passed into every thumbnail row bind.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.icon.IconLoader;
import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryGroup;
import com.drarivik.transfer.transfer.widget.AppViewState;
import com.drarivik.transfer.transfer.widget.ImageState;
import com.drarivik.transfer.transfer.widget.KTransferAppView;
import com.drarivik.transfer.transfer.widget.KTransferImageView;
import com.drarivik.transfer.transfer.widget.KTransferMusicView;
import com.drarivik.transfer.transfer.widget.MusicViewState;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

class FileHistoryAdapter extends BaseExpandableListAdapter implements View.OnClickListener, AbsListView.OnScrollListener {
    private View.OnClickListener childClickListener;
    /**
     * Indexed by category id 0 to 3, in the same order as titles.
     */
    private final int[] groupIcons;
    private IconLoader thumbLoader;
    private final String[] titles = {"图片", "视频", "音乐", "应用"};
    /**
     * Indexed by group position, not by category id, so with no images the video list sits at
     * index 0. There is one slot per title, so at most four.
     */
    private final List<Object>[] childData = new ArrayList[this.titles.length];
    private String itemCountFormat = null;
    private String sizeFormat = null;
    private boolean showCheckBox = false;
    private boolean isScrolling = false;
    /**
     * ChildClickListener passes this to ImageBrowseActivity, and nothing in this adapter changes
     * it.
     */
    final Point thumbSize = new Point(120, 120);
    private ArrayList<HistoryGroup> groups = null;
    private PinnedHeaderExpandableListView listView = null;
    private View headerView = null;
    private int mode = 0;
    private boolean enabled = true;
    private LayoutInflater inflater;
    final KSendHistoryFileActivity activity;

    public FileHistoryAdapter(KSendHistoryFileActivity activity) {
        int[] iArr;
        iArr = new int[]{DeviceIconRes.ic_history_image, DeviceIconRes.ic_history_video, DeviceIconRes.ic_history_music, DeviceIconRes.ic_history_app};
        this.groupIcons = iArr;
        this.thumbLoader = null;
        this.childClickListener = new ChildClickListener(this);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.itemCountFormat = activity.getResources().getString(StringRes.history_item_count);
        this.sizeFormat = activity.getResources().getString(StringRes.history_app_size);
        this.thumbLoader = new IconLoader(activity);
    }

    /**
     * Rebuilds the groups from scratch on each call, and a category whose count is 0 gets no group
     * and no child list. For example 0 images, 5 videos and 2 apps put videos (id 1) at position 0
     * and apps (id 3) at position 1.
     */
    public void setData(TransferData data) {
        int numOfImage = data.getImageCount();
        int numOfVideo = data.getVideoCount();
        int numOfAudio = data.getMusicCount();
        int numOfApp = data.getAppCount();
        AppLog.error("KSendHistoryFileActivity", "[TransferData] >>>>> numOfImage=" + numOfImage + ", numOfVideo=" + numOfVideo + ", numOfAudio=" + numOfAudio + ", numOfApp=" + numOfApp);
        this.groups = new ArrayList<>();
        if (numOfImage > 0) {
            HistoryGroup group2 = new HistoryGroup();
            group2.setId(0);
            group2.setIcon(this.groupIcons[0]);
            group2.setTitle(this.titles[0]);
            group2.setCount(numOfImage);
            this.groups.add(group2);
            // setChildren must come after the add, since it finds the slot by searching groups for
            // this id.
            setChildren(0, data.getImages());
        }
        if (numOfVideo > 0) {
            HistoryGroup group3 = new HistoryGroup();
            group3.setId(1);
            group3.setIcon(this.groupIcons[1]);
            group3.setTitle(this.titles[1]);
            group3.setCount(numOfVideo);
            this.groups.add(group3);
            setChildren(1, data.getVideos());
        }
        if (numOfAudio > 0) {
            HistoryGroup group4 = new HistoryGroup();
            group4.setId(2);
            group4.setIcon(this.groupIcons[2]);
            group4.setTitle(this.titles[2]);
            group4.setCount(numOfAudio);
            this.groups.add(group4);
            setChildren(2, data.getMusic());
        }
        if (numOfApp > 0) {
            HistoryGroup group5 = new HistoryGroup();
            group5.setId(3);
            group5.setIcon(this.groupIcons[3]);
            group5.setTitle(this.titles[3]);
            group5.setCount(numOfApp);
            this.groups.add(group5);
            setChildren(3, data.getApps());
        }
    }

    /**
     * Stores the list at the position of the first group with this id, and drops the list if no
     * group has that id.
     */
    private <T> void setChildren(int id, List<T> children) {
        for (int i = 0; i < this.groups.size(); i++) {
            if (this.groups.get(i).getId() == id) {
                this.childData[i] = (List<Object>) children;
                return;
            }
        }
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getGroup(int groupPosition) {
        // Returns null instead of throwing for any position outside the current groups, including
        // before setData has run.
        return (this.groups == null || groupPosition < 0 || groupPosition >= this.groups.size()) ? null : this.groups.get(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public int getGroupCount() {
        if (this.groups != null) {
            return this.groups.size();
        }
        return 0;
    }

    @Override // android.widget.ExpandableListAdapter
    public long getGroupId(int groupPosition) {
        if (this.groups == null || groupPosition < 0 || groupPosition >= this.groups.size()) {
            // -1 matches none of the category branches in getChildView, which then falls through
            // to the INVALID text view.
            return -1L;
        }
        return this.groups.get(groupPosition).getId();
    }

    /**
     * Maps a category id back to its group position and returns that position's child list, or
     * null when the category has no group.
     */
    private <T> List<T> getChildren(int id) {
        for (int i = 0; i < this.groups.size(); i++) {
            if (this.groups.get(i).getId() == id) {
                return (List<T>) this.childData[i];
            }
        }
        return null;
    }

    // Gives the child click listener access to a group's items.
    static List childrenOf(FileHistoryAdapter adapter, int id) {
        // Called with id 0 to fetch the full image list, which is null when the transfer had no
        // images.
        return adapter.getChildren(id);
    }

    @Override // android.widget.ExpandableListAdapter
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder2 holder;
        if (convertView == null) {
            // Inflated only when no recycled row is offered, and the holder kept in the tag
            // carries the found views for later binds.
            convertView = this.inflater.inflate(LayoutIds.history_group_item, (ViewGroup) null);
            holder = new GroupViewHolder2(this);
            holder.icon = (ImageView) convertView.findViewById(IdRes.group_icon);
            holder.title = (TextView) convertView.findViewById(IdRes.group_title);
            holder.count = (TextView) convertView.findViewById(IdRes.group_count);
            holder.arrow = (ImageView) convertView.findViewById(IdRes.group_arrow);
            holder.divider = convertView.findViewById(IdRes.divider);
            convertView.setTag(holder);
            // The arrow is hidden when the row is created and is not made visible again in this
            // adapter.
            holder.arrow.setVisibility(View.GONE);
            // Clicks on group rows go to this adapter's onClick, which does nothing.
            convertView.setOnClickListener(this);
        } else {
            holder = (GroupViewHolder2) convertView.getTag();
        }
        HistoryGroup group = this.groups.get(groupPosition);
        holder.icon.setImageResource(group.getIcon());
        holder.title.setText(group.getTitle());
        // itemCountFormat is a resource format string filled with the group's item count.
        holder.count.setText(String.format(this.itemCountFormat, Integer.valueOf(group.getCount())));
        holder.arrow.setImageResource(isExpanded ? DeviceIconRes.ic_group_expanded : DeviceIconRes.ic_group_collapsed);
        // 8 is View.GONE and 0 is View.VISIBLE, so every group except the first shows its divider.
        holder.divider.setVisibility(groupPosition == 0 ? 8 : 0);
        return convertView;
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getChild(int groupPosition, int childPosition) {
        // No child object is exposed, and children are reached only through getChildView and
        // childData.
        return null;
    }

    @Override // android.widget.ExpandableListAdapter
    public long getChildId(int groupPosition, int childPosition) {
        // With hasStableIds true, the row index serves as the id, so row 2 of any group has id 2.
        return childPosition;
    }

    private <T> void bindMusicView(KTransferMusicView musicView, int groupPosition, int childPosition, List<T> items, boolean withCheckBox) {
        // Checks the index against the item list, which is correct here because music rows show
        // one item each.
        if (childPosition < 0 || childPosition >= items.size()) {
            return;
        }
        MusicBean item = (MusicBean) items.get(childPosition);
        musicView.setNameText(item.getDisplayName());
        musicView.setSizeText(FormatUtils.formatSize(item.getSize()));
        musicView.setArtistText(item.getArtist());
    }

    private <T> void bindAppView(KTransferAppView appView, int groupPosition, int childPosition, List<T> items, boolean withCheckBox) {
        if (childPosition < 0 || childPosition >= items.size()) {
            return;
        }
        AppBean item = (AppBean) items.get(childPosition);
        String sizeText = FormatUtils.formatSize(item.getSize());
        appView.setNameText(item.getDisplayName());
        // sizeFormat comes from resources and wraps the readable size produced by
        // FormatUtils.formatSize.
        appView.setSizeText(String.format(this.sizeFormat, sizeText));
        appView.setStatusText(item.getVersionName());
        // The action control is shown only when showCheckBox is set.
        appView.setActionVisible(withCheckBox);
    }

    @Override // android.widget.ExpandableListAdapter
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder2 holder;
        KTransferMusicView musicView;
        KTransferAppView appView;
        // childData has four slots, so any group position above 3 yields no view.
        if (groupPosition < 0 || groupPosition >= this.childData.length) {
            return null;
        }
        // For images and videos this is a count of rows, not of items.
        int visibleChildCount = getChildrenCount(groupPosition);
        if (childPosition < 0 || childPosition >= visibleChildCount) {
            return null;
        }
        long groupId = getGroupId(groupPosition);
        // Categories 0 (images) and 1 (videos) share the thumbnail row layout. They differ only in
        // the sixth bind argument: false for images, true for videos.
        if (groupId == 0) {
            // A recycled view is reused only if its tag is a ChildViewHolder2, so a music or app
            // view is never rebound as a thumbnail row. Image and video rows can swap because they
            // share one layout.
            if (convertView != null && (convertView.getTag() instanceof ChildViewHolder2)) {
                holder = (ChildViewHolder2) convertView.getTag();
            } else {
                convertView = this.inflater.inflate(LayoutIds.history_thumb_row, (ViewGroup) null);
                holder = new ChildViewHolder2(this);
                holder.views[0] = (KTransferImageView) convertView.findViewById(IdRes.thumb1);
                holder.views[1] = (KTransferImageView) convertView.findViewById(IdRes.thumb2);
                holder.views[2] = (KTransferImageView) convertView.findViewById(IdRes.thumb3);
                holder.views[3] = (KTransferImageView) convertView.findViewById(IdRes.thumb4);
                holder.divider = convertView.findViewById(IdRes.divider);
                // Each of the four thumbnails starts in the DONE state and sends taps to
                // ChildClickListener, which reads the bean from the thumbnail's own tag.
                for (int i = 0; i < 4; i++) {
                    holder.views[i].setState(ImageState.DONE);
                    holder.views[i].setOnClickListener(this.childClickListener);
                }
                convertView.setTag(holder);
            }
            // The holder receives the whole category list with the row index, the check box and
            // fling flags, and the shared IconLoader.
            holder.bind(groupPosition, childPosition, this.childData[groupPosition], this.showCheckBox, this.isScrolling, false, this.thumbLoader);
            // Only the group's last row shows its divider: 9 images make 3 rows, and only row 2
            // shows it.
            holder.divider.setVisibility(childPosition + 1 == visibleChildCount ? 0 : 8);
        } else if (groupId == 1) {
            if (convertView != null && (convertView.getTag() instanceof ChildViewHolder2)) {
                holder = (ChildViewHolder2) convertView.getTag();
            } else {
                convertView = this.inflater.inflate(LayoutIds.history_thumb_row, (ViewGroup) null);
                holder = new ChildViewHolder2(this);
                holder.views[0] = (KTransferImageView) convertView.findViewById(IdRes.thumb1);
                holder.views[1] = (KTransferImageView) convertView.findViewById(IdRes.thumb2);
                holder.views[2] = (KTransferImageView) convertView.findViewById(IdRes.thumb3);
                holder.views[3] = (KTransferImageView) convertView.findViewById(IdRes.thumb4);
                holder.divider = convertView.findViewById(IdRes.divider);
                for (int i2 = 0; i2 < 4; i2++) {
                    holder.views[i2].setState(ImageState.DONE);
                    holder.views[i2].setOnClickListener(this.childClickListener);
                }
                convertView.setTag(holder);
            }
            holder.bind(groupPosition, childPosition, this.childData[groupPosition], this.showCheckBox, this.isScrolling, true, this.thumbLoader);
            holder.divider.setVisibility(childPosition + 1 == visibleChildCount ? 0 : 8);
        } else {
            if (groupId == 2) {
                // A recycled view is reused only if it is a music view. Otherwise a new one is
                // built with its action hidden and in the DONE state.
                if (convertView != null && (convertView instanceof KTransferMusicView)) {
                    musicView = (KTransferMusicView) convertView;
                } else {
                    musicView = new KTransferMusicView(this.activity);
                    musicView.setActionVisible(false);
                    musicView.setState(MusicViewState.DONE);
                }
                bindMusicView(musicView, groupPosition, childPosition, this.childData[groupPosition], this.showCheckBox);
                // Tells the view whether it holds the group's last item.
                musicView.setContentMode(childPosition + 1 == visibleChildCount);
                convertView = musicView;
            } else if (groupId == 3) {
                if (convertView != null && (convertView instanceof KTransferAppView)) {
                    appView = (KTransferAppView) convertView;
                } else {
                    appView = new KTransferAppView(this.activity);
                    appView.setInstallVisible(false);
                    appView.setState(AppViewState.DONE);
                }
                bindAppView(appView, groupPosition, childPosition, this.childData[groupPosition], this.showCheckBox);
                appView.setContentMode(childPosition + 1 == visibleChildCount);
                convertView = appView;
            } else {
                // Reached for any group id other than 0 to 3, including the -1 from getGroupId.
                AppLog.error("KSendHistoryFileActivity", "[getView] >>>>> UNKNOW");
                convertView = new TextView(this.activity);
                ((TextView) convertView).setText("INVALID");
            }
        }
        return convertView;
    }

    @Override // android.widget.ExpandableListAdapter
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        long groupId = getGroupId(groupPosition);
        if (this.childData[groupPosition] != null) {
            count = this.childData[groupPosition].size();
        }
        // Thumbnail groups round up to whole rows of four: 9 images give ceil(9 / 4.0) = 3 rows,
        // the last holding one image. Music and apps count one row per item, and a missing list
        // counts as 0.
        return (groupId == 0 || groupId == 1) ? (int) Math.ceil(count / 4.0d) : count;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean hasStableIds() {
        return true;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0, 1 and 2 are the AbsListView idle, touch-scroll and fling states.
        switch (scrollState) {
            case 0:
            case 1:
                this.isScrolling = false;
                // Leaving a fling clears the flag, and the refresh rebinds the visible rows with
                // isScrolling false.
                notifyDataSetChanged();
                return;
            case 2:
                // There is no refresh here, so rows bound during the fling get isScrolling true.
                this.isScrolling = true;
                return;
            default:
                return;
        }
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
