/*
 * Shows a list of AlbumBean groups as an expandable picker: each group header carries the album
 * name with selected/total counts, a thumbnail and a check button, and child rows are built by a
 * caller-supplied ViewAgency. Header views are inflated by getGroupItem and filled by
 * fillGroupView, which both the list's own group rows and the pinned header reuse. Selection state
 * lives on the beans themselves as the client-checked flag of each MediaBean; toggling a group or
 * a child flips those flags, then tells the agency and then the adapter so views redraw.
 * setViewAgency must be called before child rows are drawn, since they come only from mAgency.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.transfer.DimenRes;
import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AlbumIconLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AlbumIconLoader.OnImageLoadListener;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.basic.BasePickerExpandableListAdapter;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.widget.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：扩展BasePickerExpandableListAdapter,定制PickerExpandable
 */
public class PickerExpandableListAdapter extends BasePickerExpandableListAdapter {
    private static final String TAG = "PickerExpandableListAdapter";
    private static final boolean DEBUG = false;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced by reference in setGroupList, so the adapter reads and mutates the caller's list
     * and beans directly.
     */
    protected ArrayList<AlbumBean> groupList = new ArrayList<AlbumBean>();

    public PinnedHeaderExpandableListView mExpandableListView;
    protected ViewAgency mAgency;// 提供公用的地方可以配置

    public Drawable mSelectedDrawable, mUnselectedDrawable;
    /**
     * Square thumbnail size requested from AlbumIconLoader, set once in init with the same pixel
     * value for width and height.
     */
    private Point pointGroupIconDimen = new Point();
    /**
     * Label on the check button, shown only while a group with media is expanded.
     */
    private String selectedAllStr = "";

    public PickerExpandableListAdapter(PinnedHeaderExpandableListView expandableListView, Context context) {
        super(expandableListView, context);
        mContext = context;
        mExpandableListView = expandableListView;
        mInflater = LayoutInflater.from(context);
        // init reads resources through mContext, so it must run after the field is assigned.
        init();
    }

    /**
     * 
     * @描述:初始化各个图片及背景
     * 
     */
    private void init() {
        mSelectedDrawable = mContext.getResources().getDrawable(DrawableRes.drawableSelected);
        mUnselectedDrawable = mContext.getResources().getDrawable(DrawableRes.drawableUnselected);

        int size = mContext.getResources().getDimensionPixelSize(DimenRes.dimenGroupIcon);
        pointGroupIconDimen.set(size, size);

        selectedAllStr = mContext.getResources().getString(ResourceIds.stringSelectAll);

    }

    /**
     * @描述：更新数据源 此处只是浅拷贝！！非线程安全
     */
    public void setGroupList(List<AlbumBean> groupList) {
        // Precondition: the list must be an ArrayList, otherwise this cast throws
        // ClassCastException.
        this.groupList = (ArrayList<AlbumBean>) groupList;
        refreshListener();
    }

    // 重写ExpandableListAdapter 的各个方法，获取视图数据
    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Media types 1 and 2 are laid out three items per child row, so the child count is a row
        // count; other types use the album's own count.
        int mediaType = groupList.get(groupPosition).getMediaType();
        if (mediaType == 2 || mediaType == 1) {
            if (getGroup(groupPosition).getMediaList() == null
                    || getGroup(groupPosition).getMediaList().size() == 0) {
                return 0;
            }
            // 每行显示3个
            int chileCount = getGroup(groupPosition).getMediaList().size() / 3;
            if (getGroup(groupPosition).getMediaList().size() % 3 > 0) {
                chileCount++;
            }
            return chileCount;
        } else {

            // getChild indexes getMediaList directly, so for these types getCount must not exceed
            // the media list size.
            return groupList.get(groupPosition).getCount();
        }
    }

    @Override
    public AlbumBean getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getMediaList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    // --------------------------->Group
    private View getGroupItem(ViewGroup parent) {
        View view = null;
        // 创建可重用view 设置ViewHolder 方便快速访问数据
        view = mInflater.inflate(LayoutIds.layoutGroupItem, parent, false);
        GroupHolder mGroupHolder = new GroupHolder();
        mGroupHolder.imgIcon = (ImageView) view.findViewById(ViewIds.viewIconImage);
        mGroupHolder.txtTitle = (TextView) view.findViewById(ViewIds.viewTitle);
        mGroupHolder.imgCheck = (Button) view.findViewById(ViewIds.viewCheck);
        view.setTag(mGroupHolder);
        return view;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View groupContentView, ViewGroup parent) {

        // A recycled view already holds its GroupHolder in its tag, so inflation happens only for
        // new rows.
        if (groupContentView == null) {
            groupContentView = getGroupItem(parent);
        }
        GroupHolder mGroupHolder = (GroupHolder) groupContentView.getTag();

        fillGroupView(getGroup(groupPosition), mGroupHolder, groupPosition);
        return groupContentView;
    }

    // --------------------------->Child
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View childContentView,
            ViewGroup parent) {
        AlbumBean mGroup = getGroup(groupPosition);
        MediaBean element = (MediaBean) getChild(groupPosition, childPosition);
        // Child rows are built entirely by the agency, which must be set by now or this throws
        // NullPointerException.
        return mAgency.getChildView(childContentView, parent, element, mGroup, groupPosition, childPosition);
    }

    public void setViewAgency(ViewAgency mAgency) {
        this.mAgency = mAgency;
    }

    // --------------------------> PinnedHeaderExpandableListView
    @Override
    protected View getPinnedCustomHeader() {
        View view = null;
        if (mContext != null) {
            // The header gets a fixed height and horizontal padding from dimension resources,
            // since it is inflated without a parent.
            int headerHeight = (int) mContext.getResources().getDimension(DimenRes.dimenPinnedHeaderHeight);
            view = getGroupItem(null);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
            float padding = mContext.getResources().getDimension(DimenRes.dimenPinnedHeaderPadding);
            view.setPadding((int) padding, 0, (int) padding, 0);
        }
        return view;
    }

    @Override
    protected void updatePinnedCustomHeader(View groupView, int groupPosition) {

        // A negative position means there is no group to show, and the tag check ensures the view
        // came from getGroupItem.
        if (groupView != null && groupView.getTag() instanceof GroupHolder && groupPosition > -1) {
            GroupHolder groupHolder = (GroupHolder) groupView.getTag();
            fillGroupView(getGroup(groupPosition), groupHolder, groupPosition);
        }

    }

    private void fillGroupView(final AlbumBean mGroup, final GroupHolder mGroupHolder, final int groupPosition) {
        if (mGroup == null || mGroupHolder == null) {
            return;
        }

        mGroupHolder.txtTitle.setText(getSpannedStr(mGroup));
        // 设置condition
        if (isGroupPostionExpanded(groupPosition)) {
            mGroupHolder.imgCheck.setVisibility(View.VISIBLE);
            mGroupHolder.imgCheck.setText(selectedAllStr);
            mGroupHolder.imgCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, getStateDrawable(mGroup), 0);
        } else {
            mGroupHolder.imgCheck.setText("");
            if (mGroup.getCount() == 0) {
                mGroupHolder.imgCheck.setVisibility(View.GONE);
            } else {
                mGroupHolder.imgCheck.setVisibility(View.VISIBLE);
                mGroupHolder.imgCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.drawableCheckArrow, 0);
            }

        }
        // Groups of media type 5 show no thumbnail.
        if (mGroup.getMediaType() == 5) {
            mGroupHolder.imgIcon.setVisibility(View.GONE);
        } else {
            mGroupHolder.imgIcon.setVisibility(View.VISIBLE);
            final ImageView imgIcon = mGroupHolder.imgIcon;
            // The tag records which group this ImageView currently shows, so the callback can drop
            // a late bitmap once the view has been recycled for another group by comparing
            // identities.
            imgIcon.setTag(mGroup);
            Bitmap cachedBitmap = AlbumIconLoader.getInstance(mContext).loadAlbumThumb(
                    mGroup,
                    pointGroupIconDimen,
                    new OnImageLoadListener() {
                        @Override
                        public void onImageLoadFinish(Bitmap bitmap, AlbumBean loadedGroup) {
                            AlbumBean adapterGroup = (AlbumBean) imgIcon.getTag();
                            if (bitmap != null && adapterGroup == loadedGroup) {
                                imgIcon.setImageBitmap(bitmap);
                            }
                        }
                    });
            // A bitmap already available is returned at once; otherwise the default icon is shown
            // until the listener fires, and a non-positive id leaves the current image untouched.
            if (cachedBitmap != null) {
                imgIcon.setImageBitmap(cachedBitmap);
            } else {
                if (mAgency.getDefaultGroupIconDrawable() > 0) {
                    imgIcon.setImageResource(mAgency.getDefaultGroupIconDrawable());
                }
            }
        }

        mGroupHolder.bean = mGroup;// 将bean赋值给holder，方便在check点击时，获取到该group的信息，进行判断该group处于全选
                                   // 还是全不选状态
        mGroupHolder.imgCheck.setTag(mGroupHolder);
        // The listener is rebuilt on every fill to capture this groupPosition: when the group is
        // expanded a tap toggles the whole group, when collapsed a tap expands it.
        mGroupHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof GroupHolder) {
                    GroupHolder holder = (GroupHolder) view.getTag();
                    if (isGroupPostionExpanded(groupPosition)) {
                        if (holder.imgCheck.getVisibility() == View.VISIBLE) {
                            AlbumBean albumBean = holder.bean;
                            // The group's flag is flipped first and then copied onto every item,
                            // so the group and all its children end up in the same state.
                            albumBean.setChecked(!albumBean.isChecked());
                            setSelectStateChanged(albumBean.isChecked(), albumBean);
                        }
                    } else {
                        mExpandableListView.expandGroup(groupPosition);
                    }
                }
            }

        });

    }

    /**
     * @描述：设置check状态改变
     */
    final void setSelectStateChanged(boolean b, AlbumBean g) {
        // A null media list changes nothing and sends no notification; otherwise each item gets b
        // before the agency and then the adapter are notified.
        ArrayList<MediaBean> list = (ArrayList<MediaBean>) g.getMediaList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setClientChecked(b);
            }
            mAgency.dataSetChanged();
            notifyDataSetChanged();
        }
    }

    final boolean isGroupPostionExpanded(int groupPosition) {
        // A group with a null or empty media list always counts as collapsed, even if the list
        // view has expanded it.
        if (getGroup(groupPosition).getMediaList() != null && getGroup(groupPosition).getMediaList().size() != 0) {
            return expandableListView.isGroupExpanded(groupPosition);
        } else {
            return false;
        }
    }

    /**
     * Selected only when every item is checked; an empty or null list, or three items with one
     * unchecked, both give the unselected drawable.
     */
    private int getStateDrawable(AlbumBean myGroup) {
        if (myGroup.getMediaList() == null || myGroup.getMediaList().size() == 0) {
            return DrawableRes.drawableUnselected;
        }
        int length = myGroup.getMediaList().size();
        for (int i = 0; i < length; i++) {
            if (!myGroup.getMediaList().get(i).isClientChecked()) {
                return DrawableRes.drawableUnselected;
            }
        }
        return DrawableRes.drawableSelected;
    }

    /**
     * @描述：生成组标题，显示名称及已选/总数
     */
    private Spanned getSpannedStr(AlbumBean mGroup) {
        String count;
        // With 2 of 10 selected the suffix is "  (2/10)"; with none selected it is "  (10)".
        if (mGroup.getSelectedCount() > 0) {
            count = "  (" + mGroup.getSelectedCount() + "/" + mGroup.getCount() + ")";
        } else {
            count = "  (" + mGroup.getCount() + ")";
        }
        // Html.fromHtml turns the two font tags into colored spans, with the name dark and the
        // counts grey.
        return Html.fromHtml("<font color='#383838'>" + mGroup.getDisplayName() + "</font><font color='#909090'>"
                + count + "</font>");
    }

    @Override
    protected void onChildClick(View v, int groupPosition, int childPosition) {
        MediaBean mBean = (MediaBean) getChild(groupPosition, childPosition);
        // Only file types 5 and 3 toggle on a tap; other children are ignored and nothing redraws.
        if (mBean != null && (mBean.getFileType() == 5
                || mBean.getFileType() == 3)) {
            mBean.setClientChecked(!mBean.isClientChecked());
            mAgency.dataSetChanged();
            notifyDataSetChanged();
        }
    }

    /**
     * Cached views of one header plus the bean it shows, read back by the check button's click
     * handler through the button's tag.
     */
    class GroupHolder {
        /** The image group icon. */
        ImageView imgIcon;
        /** The text group title. */
        TextView txtTitle;
        /** The image group check. */
        Button imgCheck;
        AlbumBean bean;
    }

    /**
     * Hooks the caller supplies for child rows, the fallback group icon and notice of selection
     * changes.
     */
    public interface ViewAgency {
        /**
         * @描述：定制子Item View
         */
        public View getChildView(final View childContentView, ViewGroup parent, final MediaBean element,
                final AlbumBean group, final int groupPosition, final int childPosition);

        /**
         * @描述：定制Bitmap
         */
        public int getDefaultGroupIconDrawable();

        /**
         * @描述：数据源信息改变时调用
         */
        public void dataSetChanged();

    }

}
