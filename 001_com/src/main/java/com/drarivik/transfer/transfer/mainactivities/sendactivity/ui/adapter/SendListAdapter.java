/*
 * Backs an expandable list of files being sent, with one group per file type that has a positive
 * count, in the fixed order images, videos, music, apps, documents, others. The caller builds it
 * with the counts, hands each type's bean list to setChildren, and assigns listView. getChildView
 * then picks a row view by the group's type and binds it, using GridViewHolder for image and video
 * rows of four. resetStates and selectChild change group icons and set headerDirty, which makes
 * configurePinnedHeader redraw the pinned header bar. Scroll state sets the flag that thumbnail
 * loading receives.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryGroup;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AppProcessor;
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

/**
 * <B>类说明</B> ： 发送列表，按文件类型分组的二级列表
 *
 */
public class SendListAdapter extends BaseExpandableListAdapter
        implements OnScrollListener, PinnedHeaderAdapter, GroupHeaderListener {
    private final String TAG = "MySendAdapter";

    /**
     * Index into this array is the group type 0 to 5 used by every type check in the adapter; its
     * length also fixes childLists at six slots.
     */
    private final String[] TYPE_NAMES = {"图片", "视频", "音乐", "应用", "文档", "其他"};
    // Icon idle, normal, expend
    private final int[][] TYPE_ICON_IDS = {{DeviceIconRes.group_icon_idle, DeviceIconRes.group_icon_normal, DeviceIconRes.group_icon_expanded},// 图片
            {DeviceIconRes.video_group_icon_idle, DeviceIconRes.video_group_icon_normal, DeviceIconRes.video_group_icon_expanded},// 视频
            {DeviceIconRes.music_group_icon_idle, DeviceIconRes.music_group_icon_normal, DeviceIconRes.music_group_icon_expanded}, // 音乐
            {DeviceIconRes.app_group_icon_idle, DeviceIconRes.app_group_icon_normal, DeviceIconRes.app_group_icon_expanded},// 应用
            {DeviceIconRes.group_icon_idle, DeviceIconRes.group_icon_normal, DeviceIconRes.group_icon_expanded},// 文档
            {DeviceIconRes.group_icon_idle, DeviceIconRes.group_icon_normal, DeviceIconRes.group_icon_expanded},// 其他
    };
    /**
     * Requested thumbnail size that GridViewHolder passes to NativeImageLoader.
     */
    final static Point THUMB_SIZE = new Point(120, 120);

    /**
     * Holds only the types with a positive count, in type order, so a group's position and its
     * type differ once a type is skipped. With no videos, music sits at position 1 with type 2.
     */
    private ArrayList<HistoryGroup> groups;
    /**
     * Indexed by group position, not by type. Slots past groups.size() stay null, and a null slot
     * counts as zero children.
     */
    private final List<Object>[] childLists = new ArrayList[TYPE_NAMES.length];
    private LayoutInflater inflater;
    Context context;
    private String groupCountFormat = null;
    private String appSizeFormat = null;
    private String docSizeFormat = null;
    private String otherSizeFormat = null;
    /**
     * In edit mode every row kind draws idle items as ERROR and in-progress items as DONE.
     */
    boolean editMode = false;
    /**
     * True only while the list is flinging; GridViewHolder passes its negation to the thumbnail
     * loader.
     */
    private boolean scrolling = false;
    /**
     * Assigned from outside. configurePinnedHeader uses it without a null check, so it must be set
     * before pinned headers are configured. selectChild and refreshGroupHeader skip their list
     * calls while it is null.
     */
    public PinnedHeaderExpandableListView listView = null;

    private KTransferGroupHeadBar headBar = null;
    /**
     * Position of the group last drawn into the pinned header bar.
     */
    int currentGroup = 0;
    /**
     * Forces the next configurePinnedHeader call to redraw even when the header position has not
     * changed. It is set whenever group icons or expansion flags change.
     */
    private boolean headerDirty = true;

    /**
     * One listener instance shared by all four thumbnail slots of every grid row.
     */
    private OnClickListener clickListener = new ItemClickListener(this);

    /**
     * Creates one group for each positive count, each starting on its idle icon (column 0) with
     * the given count as its header total. Then it reads the header and size format strings once.
     * A count of zero or less leaves that type without a group, so setChildren for that type is
     * dropped.
     */
    public SendListAdapter(Context context, int imgCnt, int videoCnt,
            int musicCnt, int appCnt, int docCnt, int otherCnt) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        AppLog.error(TAG, "[MyAdapter] >>>>> numOfImage=" + imgCnt + ", numOfVideo=" + videoCnt + ", numOfAudio="
                + musicCnt + ", numOfApp=" + appCnt + ", numOfDoc=" + docCnt
                + ", numOfOther=" + otherCnt);
        groups = new ArrayList<HistoryGroup>();

        if (imgCnt > 0) {
               HistoryGroup group = new HistoryGroup();
               group.setType(0);
               group.setIconId(TYPE_ICON_IDS[0][0]);
               group.setTitle(TYPE_NAMES[0]);
               group.setCount(imgCnt);
               groups.add(group);
        }

        if (videoCnt > 0) {
               HistoryGroup group = new HistoryGroup();
               group.setType(1);
               group.setIconId(TYPE_ICON_IDS[1][0]);
               group.setTitle(TYPE_NAMES[1]);
               group.setCount(videoCnt);
               groups.add(group);
        }

        if (musicCnt > 0) {
               HistoryGroup group = new HistoryGroup();
               group.setType(2);
               group.setIconId(TYPE_ICON_IDS[2][0]);
               group.setTitle(TYPE_NAMES[2]);
               group.setCount(musicCnt);
               groups.add(group);
        }

        if (appCnt > 0) {
               HistoryGroup group = new HistoryGroup();
               group.setType(3);
               group.setIconId(TYPE_ICON_IDS[3][0]);
               group.setTitle(TYPE_NAMES[3]);
               group.setCount(appCnt);
               groups.add(group);
        }

        if (docCnt > 0) {
               HistoryGroup group = new HistoryGroup();
               group.setType(4);
               group.setIconId(TYPE_ICON_IDS[4][0]);
               group.setTitle(TYPE_NAMES[4]);
               group.setCount(docCnt);
               groups.add(group);
        }

        if (otherCnt > 0) {
               HistoryGroup group = new HistoryGroup();
               group.setType(5);
               group.setIconId(TYPE_ICON_IDS[5][0]);
               group.setTitle(TYPE_NAMES[5]);
               group.setCount(otherCnt);
               groups.add(group);
        }

        // The count of each group is formatted into groupCountFormat, and the formatted file sizes
        // of apps, documents and others into their own size formats.
        groupCountFormat = this.context.getResources().getString(StringRes.group_count_format);
        appSizeFormat = this.context.getResources().getString(StringRes.app_size_format);
        docSizeFormat = this.context.getResources().getString(StringRes.doc_size_format);
        otherSizeFormat = this.context.getResources().getString(StringRes.other_size_format);
    }

    /**
     * Only stores the flag; rows already on screen keep their old state mapping until they are
     * rebound.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
    }

    /**
     * Stores the list under the position of the group whose type matches, and drops the list if no
     * group has that type. The list is kept by reference, and its size sets the row count, while
     * the header total stays the constructor count.
     */
    public <T> void setChildren(int type, List<T> list) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getType() == type) {
                childLists[i] = (List<Object>) list;
                break;
            }
        }
    }

    /**
     * Returns null when no group has the type, or when setChildren was never called for it.
     */
    public <T> List<T> getChildren(int type) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getType() == type) {
                return (List<T>) childLists[i];
            }
        }
        return null;
    }

    /**
     * Items are read from childLists by the binders rather than through this method, which returns
     * null for every position.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Ids equal the row position within the group, so for image and video groups an id names a row
     * of four items, not one item.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Returns null for a group position outside childLists or a row outside the group's row count.
     * Because getChildType returns the group position, a recycled convertView always comes from
     * the same group, so the casts to that group's view class match. Image and video rows return
     * from their own branches; the other kinds fall through to the final return.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (groupPosition < 0 || groupPosition >= childLists.length) {
            return null;
        }
        int childrenCount = getChildrenCount(groupPosition);
        if (childPosition < 0 || childPosition >= childrenCount) {
            return null;
        }
        int viewType = getChildType(groupPosition, childPosition);
        View convert = null;
        // viewType equals groupPosition, so this reads the type of the group being drawn.
        int group_type = groups.get(viewType).getType();

        if (group_type == 0) { //"图片"
            GridViewHolder holder = null;
            if (convertView != null) {
                holder = (GridViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(LayoutIds.thumb_grid_row,
                        null);
                holder = new GridViewHolder(this);
                holder.thumbViews[0] = (KTransferImageView) convertView.findViewById(IdRes.thumb_1);
                holder.thumbViews[1] = (KTransferImageView) convertView.findViewById(IdRes.thumb_2);
                holder.thumbViews[2] = (KTransferImageView) convertView.findViewById(IdRes.thumb_3);
                holder.thumbViews[3] = (KTransferImageView) convertView.findViewById(IdRes.thumb_4);
                // Footer under the grid, switched on only for the group's last row.
                holder.rowView = convertView.findViewById(IdRes.last_row_footer);
                for (int j = 0; j < 4; ++j) {
                    holder.thumbViews[j].setOnClickListener(clickListener);
                }
                convertView.setTag(holder);
            }
            // false selects the ImageBean thumbnail path and the image placeholder.
            holder.bindThumbs(groupPosition, childPosition,
                    childLists[groupPosition], editMode, scrolling, false);
            // With 10 images there are 3 rows, so the footer shows only when childPosition is 2.
            holder.rowView.setVisibility(
                    childPosition + 1 == childrenCount ? View.VISIBLE
                            : View.GONE);
            return convertView;

        } else if (group_type == 1) { //"视频"
            GridViewHolder holder = null;
            if (convertView != null) {
                holder = (GridViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(LayoutIds.thumb_grid_row,
                        null);
                holder = new GridViewHolder(this);
                holder.thumbViews[0] = (KTransferImageView) convertView.findViewById(IdRes.thumb_1);
                holder.thumbViews[1] = (KTransferImageView) convertView.findViewById(IdRes.thumb_2);
                holder.thumbViews[2] = (KTransferImageView) convertView.findViewById(IdRes.thumb_3);
                holder.thumbViews[3] = (KTransferImageView) convertView.findViewById(IdRes.thumb_4);
                holder.rowView = convertView.findViewById(IdRes.last_row_footer);
                for (int j = 0; j < 4; ++j) {
                    holder.thumbViews[j].setOnClickListener(clickListener);
                }
                convertView.setTag(holder);
            }
            // Same as the image branch except that true selects the VideoBean thumbnail path and
            // the video placeholder.
            holder.bindThumbs(groupPosition, childPosition,
                    childLists[groupPosition], editMode, scrolling, true);
            holder.rowView.setVisibility(
                    childPosition + 1 == childrenCount ? View.VISIBLE
                            : View.GONE);
            return convertView;
        } else if (group_type == 2) { //"音乐"
            KTransferMusicView musicView = null;
            if (convertView != null) {
                musicView = (KTransferMusicView) convertView;
            } else {
                musicView = new KTransferMusicView(context);
                // Set once when the view is created; recycled music views keep this setting.
                musicView.setCheckable(false);
            }
            bindMusicView(musicView, groupPosition, childPosition,
                    childLists[groupPosition], editMode);
            // Marks the final row of the group, as the footer does for grid rows.
            musicView.setLastItem(childPosition + 1 == childrenCount);
            convert = musicView;
        } else if (group_type == 3) { //"应用"
             
            KTransferAppView appView = null;
            if (convertView != null) {
                appView = (KTransferAppView) convertView;
            } else {
                appView = new KTransferAppView(context);
                appView.setCheckable(false);
            }
            bindAppView(appView, groupPosition, childPosition,
                   childLists[groupPosition], editMode);
            appView.setLastItem(childPosition + 1 == childrenCount);
            convert = appView;
        } else if (group_type == 4) { //"文档"
            
            KTransferDocView docView = null;
            if (convertView != null) {
                docView = (KTransferDocView) convertView;
            } else {
                docView = new KTransferDocView(context);
            }
            bindDocView(docView, groupPosition, childPosition,
                   childLists[groupPosition], editMode, scrolling);
            docView.setLastItem(childPosition + 1 == childrenCount);
            convert = docView;
        } else if (group_type == 5) { //"其他"
            
            KTransferOtherView otherView = null;
            if (convertView != null) {
                otherView = (KTransferOtherView) convertView;
            } else {
                otherView = new KTransferOtherView(context);
            }
            bindOtherView(otherView, groupPosition, childPosition,
                   childLists[groupPosition], editMode, scrolling);
            otherView.setLastItem(childPosition + 1 == childrenCount);
            convert = otherView;
        } else {
            AppLog.error(TAG, "[getView] >>>>> UNKNOW");
            TextView txt = new TextView(context);
            txt.setText("INVALID");
            convert = txt;
        }
        return convert;
    }

    /**
     * Binds one MusicBean by index. An index outside the list leaves the recycled view's previous
     * content unchanged.
     */
    private <T> void bindMusicView(KTransferMusicView view, int groupPosition,
            int childPosition, List<T> list, boolean editMode) {
        if (childPosition >= 0 && childPosition < list.size()) {
            MusicBean info = (MusicBean) list.get(childPosition);
            view.setTitle(info.getDisplayName());
            view.setArtist(info.getArtist());

            view.setAlbum(info.getAlbum());
            switch (info.getState()) {
                case IDLE:
                    view.setState(editMode ? MusicViewState.ERROR
                            : MusicViewState.IDLE);
                    break;

                case DOING:
                    if (editMode) {
                        view.setState(MusicViewState.DONE);
                    } else {
                        view.setState(MusicViewState.DOING);
                        if (info.getSize() > 0) {
                            // Percentage of bytes sent: 512 of 2048 gives 51200 / 2048 = 25. A
                            // zero size skips the update and leaves the earlier progress.
                            view.setProgress((int) (info.getTransferedSize() * 100 / info
                                    .getSize()));
                        }
                    }
                    break;

                case DONE:
                    view.setState(MusicViewState.DONE);
                    break;

                case ERROR:
                    view.setState(MusicViewState.ERROR);
                    break;
            }
        }
    }

    /**
     * Sets title, size text and version, and tags the view with its bean. It then asks
     * AppProcessor for the app icon. A bitmap returned at once is shown, otherwise the default
     * icon is set and an IconLoadListener holding this view is handed to the loader.
     */
    private <T> void bindAppView(KTransferAppView view, int groupPosition,
            int childPosition, List<T> list, boolean editMode) {
        if (childPosition >= 0 && childPosition < list.size()) {
            AppBean info = (AppBean) list.get(childPosition);
            String sizeStr = FormatUtils.formatSize(info.getSize());
            view.setTitle(info.getDisplayName());
            view.setSizeText(String.format(appSizeFormat, sizeStr));
            view.setVersion(info.getVersionName());
            view.setTag(info);

            Bitmap cacheThumb = AppProcessor.getInstance(context).loadAppIcon(
                    info.getPackageName(), info.getPath(),
                    new IconLoadListener(this, view));

            if (cacheThumb != null) {
                view.setIcon(cacheThumb);
            } else {
                view.setDefaultIcon();
            }
            // Same state mapping as the other binders, including the edit-mode overrides and the
            // zero-size guard on progress.
            switch (info.getState()) {
                case IDLE:
                    view.setState(editMode ? AppViewState.ERROR : AppViewState.IDLE);
                    break;

                case DOING:
                    if (editMode) {
                        view.setState(AppViewState.DONE);
                    } else {
                        view.setState(AppViewState.DOING);
                        if (info.getSize() > 0) {
                            view.setProgress((int) (info.getTransferedSize() * 100 / info
                                    .getSize()));
                        }
                    }
                    break;

                case DONE:
                    view.setState(AppViewState.DONE);
                    break;

                case ERROR:
                    view.setState(AppViewState.ERROR);
                    break;
            }
        }
    }

    /**
     * Binds one DocumentBean: display name, size formatted with FormatUtils into docSizeFormat,
     * then the shared state mapping. An index outside the list leaves the view as it was.
     */
    private <T> void bindDocView(KTransferDocView view, int groupPosition,
            int childPosition, List<T> list, boolean editMode, boolean scrolling) {
        if (childPosition >= 0 && childPosition < list.size()) {
            DocumentBean info = (DocumentBean) list.get(childPosition);
            String sizeStr = FormatUtils.formatSize(info.getSize());
            view.setTitle(info.getDisplayName());
            view.setSizeText(String.format(docSizeFormat, sizeStr));
            switch (info.getState()) {
                case IDLE:
                    view.setState(editMode ? DocState.ERROR : DocState.IDLE);
                    break;

                case DOING:
                    if (editMode) {
                        view.setState(DocState.DONE);
                    } else {
                        view.setState(DocState.DOING);
                        if (info.getSize() > 0) {
                            view.setProgress((int) (info.getTransferedSize() * 100 / info
                                    .getSize()));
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
    }

    /**
     * Binds one OtherBean the same way as documents, using otherSizeFormat for the size text.
     */
    private <T> void bindOtherView(KTransferOtherView view, int groupPosition,
            int childPosition, List<T> list, boolean editMode, boolean scrolling) {
        if (childPosition >= 0 && childPosition < list.size()) {
            OtherBean info = (OtherBean) list.get(childPosition);
            String sizeStr = FormatUtils.formatSize(info.getSize());
            view.setTitle(info.getDisplayName());
            view.setSizeText(String.format(otherSizeFormat, sizeStr));

            switch (info.getState()) {
                case IDLE:
                    view.setState(editMode ? OtherViewState.ERROR
                            : OtherViewState.IDLE);
                    break;

                case DOING:
                    if (editMode) {
                        view.setState(OtherViewState.DONE);
                    } else {
                        view.setState(OtherViewState.DOING);
                        if (info.getSize() > 0) {
                            view.setProgress((int) (info.getTransferedSize() * 100 / info
                                    .getSize()));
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
    }

    /**
     * Image and video groups count rows of four: 10 items give ceil(10 / 4.0) = 3 rows, and 8 give
     * 2. Other types have one row per item. The type comes from getGroupId, so it is the group's
     * type, not its position.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        long type = getGroupId(groupPosition);
        int childCnt = childLists[groupPosition] != null
                ? childLists[groupPosition].size()
                : 0;
        // 图片和视频每行显示4个缩略图
        if (type == 0 || type == 1) {
            return (int) Math.ceil(childCnt / 4.0);
        }
        return childCnt;
    }

    /**
     * Returns the HistoryGroup at that position, or null outside the range.
     */
    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < groups.size()) {
            return groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < groups.size()) {
            return groups.get(groupPosition).getType();
        }
        return -1;
    }

    /**
     * Rebinds a recycled or new header bar from the group's title, formatted count and current
     * icon id. The divider is hidden above the first group only.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        KTransferGroupHeadBar headBar = null;
        if (convertView != null) {
            headBar = (KTransferGroupHeadBar) convertView;
        } else {
            headBar = new KTransferGroupHeadBar(context);
        }

        HistoryGroup group = groups.get(groupPosition);
        headBar.setTitle(group.getTitle());
        headBar.setCountText(String.format(groupCountFormat, group.getCount()));
        headBar.setIcon(group.getIconId());
        headBar.setExpanded(isExpanded);
        headBar.setDividerVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        
        // The icon variant follows the adapter's own expanded flag, set by resetStates and
        // selectChild, which can differ from the isExpanded value the list passes.
        if(group.isExpanded()){
            headBar.setExpandedIcon(group.getIconId());
        }else{
            headBar.setCollapsedIcon(group.getIconId());
        }
        return headBar;
    }

    /**
     * Paired with getChildId, a stable id here means the row position inside its group.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Each group position is its own view type, so recycled child views are never handed between
     * groups with different view classes.
     */
    @Override
    public int getChildTypeCount() {
        return groups.size();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return groupPosition;
    }

    /**
     * Puts every group on its normal icon (column 1) and clears its expanded flag, then sets
     * headerDirty and rebinds so rows and the pinned header both pick up the change. Only the
     * adapter's flags change here; the list's own expansion is not touched.
     */
    public void resetStates() { //恢复所有分组为未展开状态
        int group = 0;
        for (group = 0; group < groups.size(); group++) {
            int type = groups.get(group).getType();
            groups.get(group).setIconId(TYPE_ICON_IDS[type][1]);
            groups.get(group).setExpanded(false);
        }
        headerDirty = true;
        notifyDataSetChanged();
    }

    // 根据全局位置找到所在分组，展开该分组并选中对应子项
    public void selectChild(int pos) {
        // pos counts items, not rows, across groups in order, using each group's constructor
        // count. Example with 10 images then 5 music tracks and pos 12: 12 >= 10, so images is
        // collapsed and prevCount becomes 10. In music 12 < 15, so child 2 is selected.
        int childCount = 0;
        int prevCount = 0;
        int childIndex = pos;
        for (int group = 0; group < groups.size(); ++group) {
            childCount = groups.get(group).getCount();
            if (pos >= (childCount + prevCount)) {
                groups.get(group).setExpanded(false);
                prevCount += childCount;
                continue;
            }
            int groupType = groups.get(group).getType();
            groups.get(group).setExpanded(true);
            // Grid groups turn the item offset into a row: pos 6 inside images gives row 6 / 4 =
            // 1. Either branch switches the group to its expanded icon (column 2).
            if (groupType == 0 || groupType == 1) {
                childIndex = (pos - prevCount) / 4;
                groups.get(group).setIconId(TYPE_ICON_IDS[groupType][2]);

                if (listView != null) {
                    listView.setSelectedChild(group, childIndex, true);
                }
            } else {
                childIndex = pos - prevCount;
                groups.get(group).setIconId(TYPE_ICON_IDS[groupType][2]);

                if (listView != null) {
                    listView.setSelectedChild(group, childIndex, true);
                }
            }
            // Returns after the first matching group, so groups after it keep their previous
            // flags.
            headerDirty = true;
            return;
        }
        // A pos past the sum of all counts collapses every group and only marks the header dirty.
        headerDirty = true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void configurePinnedHeader(PinnedHeaderExpandableListView view,
            View headerView, int headerPosition, int groupPosition,
            boolean headerDirty) {
        // Redraws the bar only when it is to show a different group, when the list passes
        // headerDirty, or when this adapter's own flag is set. Otherwise the bar keeps its last
        // content.
        if (headerPosition != groupPosition || headerDirty || this.headerDirty) {
            headBar = (KTransferGroupHeadBar) headerView;
            currentGroup = groupPosition;
            HistoryGroup group = groups.get(currentGroup);
            headBar.setVisibility(View.VISIBLE);
            headBar.setIcon(group.getIconId());
            headBar.setTitle(group.getTitle());
            headBar.setCountText(String.format(groupCountFormat, group.getCount()));
            // The expanded state comes from the list itself, while the icon variant follows the
            // group's own flag.
            headBar.setExpanded(listView.isGroupExpanded(currentGroup));
            if(group.isExpanded()){
                headBar.setExpandedIcon(group.getIconId());
                listView.invalidate();
            }else{
                headBar.setCollapsedIcon(group.getIconId());
            }
            // The adapter flag is cleared only after a redraw, so each icon or expansion change
            // forces exactly one redraw of the bar.
            if (this.headerDirty) {
                this.headerDirty = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * A fling sets scrolling, so thumbnails are requested with a false final argument. Idle or
     * touch scrolling clears the flag and calls notifyDataSetChanged, so visible rows are rebound
     * and request their thumbnails again with true.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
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

    /**
     * Invalidates the list so the pinned header is drawn again. Does nothing until listView has
     * been assigned.
     */
    @Override
    public void refreshGroupHeader() {
        if (listView != null)
            listView.invalidate();
    }
}
