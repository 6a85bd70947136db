/*
 * Backs an expandable list of transfer-history records grouped by date. Each DateGroup becomes a
 * header row titled with its year, month and day, and each HistoryRecord under it becomes a row
 * with per-type file counts, a formatted title and a thumbnail. setGroups hands over the list that
 * the row builders, the pinned header and deleteById all read, and deleteById changes it in place.
 * Scroll-state changes flip a flag whose negation goes with every thumbnail request to
 * NativeImageLoader. Clicking a record row opens the fragment's target activity with that record's
 * id and title.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryRecord;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.widget.PinnedHeaderAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

import java.util.List;

/**
 * 收发历史数据适配器
 *
 */
class HistoryRecordAdapter extends BaseExpandableListAdapter
        implements View.OnClickListener, OnScrollListener, PinnedHeaderAdapter {
    /**
     * Used to inflate rows, to read the title format string and to build the Intent in onClick.
     */
    private Context context = null;

    private LayoutInflater inflater = null;

    /**
     * Supplies the string resource for the row title, the activity class opened on click, and the
     * host activity that starts it.
     */
    final HistoryBaseFragment fragment;

    // 是否正在滚动
    private boolean scrolling = false;

    /**
     * Held by reference and never copied, so deleteById removes records and groups from the
     * caller's own list.
     */
    private List<DateGroup> groups = null;

    private PinnedHeaderExpandableListView pinnedListView = null;

    private View headerView = null;

    /**
     * Index in groups of the date currently shown in the pinned header.
     */
    private int headerGroupPosition = 0;

    /**
     * Starts true so the first configurePinnedHeader call fills the header even when the positions
     * match and force is false; it is cleared after that first refresh.
     */
    private boolean headerNeedsUpdate = true;

    /**
     * Format string filled in getChildView with the device name and then the total file count.
     */
    private String titleFormat = null;

    /**
     * Target size handed to NativeImageLoader for each thumbnail.
     */
    private Point imageSize = new Point(120, 120);

    public HistoryRecordAdapter(HistoryBaseFragment fragment,Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The page type is used directly as a string resource id, so each fragment type can use
        // its own title wording.
        this.titleFormat = this.context.getResources().getString(fragment.getPageType());
    }

    public void setGroups(List<DateGroup> groups) {
        // Only swaps the reference and notifies no observer, so the caller decides when the list
        // redraws.
        this.groups = groups;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Rows read groups by position directly, so no group object is exposed here.
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, so after deleteById drops a group every later group's id
        // shifts down by one.
        return groupPosition;
    }

    /**
     * The stored month is shown plus one, so a month value of 0 appears as 1, followed by the day
     * and the year/month/day characters.
     */
    private String formatGroupTitle(DateGroup group) {
        StringBuilder buf = new StringBuilder(16);
        buf.append(group.getYear());
        buf.append("年");
        buf.append(group.getMonth() + 1);
        buf.append("月");
        buf.append(group.getDay());
        buf.append("日");
        return buf.toString();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DateGroupViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent. A recycled view is trusted to be a group row because its
            // tag is cast to DateGroupViewHolder.
            convertView = inflater.inflate(LayoutIds.history_group_item, null);
            // onClick ignores this row, because its tag is a DateGroupViewHolder rather than a
            // HistoryRecordViewHolder.
            convertView.setOnClickListener(this);

            holder = new DateGroupViewHolder(this);
            holder.title = (TextView) convertView.findViewById(IdRes.group_title);

            convertView.setTag(holder);
        } else {
            holder = (DateGroupViewHolder) convertView.getTag();
        }

        // With no groups set, a recycled row keeps whatever title it last showed.
        if (groups != null) {
            DateGroup group = groups.get(groupPosition);
            holder.title.setText(formatGroupTitle(group));
        }

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final HistoryRecordViewHolder holder;
        // A recycled view can arrive with a tag that is not a HistoryRecordViewHolder, such as a
        // group row, so a fresh child row is inflated instead of casting it.
        if (convertView == null || !(convertView.getTag() instanceof HistoryRecordViewHolder)) {
            convertView = inflater.inflate(LayoutIds.history_child_item, null);

            holder = new HistoryRecordViewHolder(this);
            holder.thumb = (ImageView) convertView.findViewById(IdRes.thumb);
            holder.title = (TextView) convertView.findViewById(IdRes.title);
            holder.numOfImage = (TextView) convertView.findViewById(IdRes.image_count);
            holder.numOfVideo = (TextView) convertView.findViewById(IdRes.video_count);
            holder.numOfAudio = (TextView) convertView.findViewById(IdRes.audio_count);
            holder.numOfOther = (TextView) convertView.findViewById(IdRes.other_count);
            holder.numOfApp = (TextView) convertView.findViewById(IdRes.app_count);
            holder.divider = convertView.findViewById(IdRes.divider);

            convertView.setTag(holder);

            convertView.setOnClickListener(this);
        } else {
            holder = (HistoryRecordViewHolder) convertView.getTag();
        }

        if (groups != null) {
            List<HistoryRecord> records = groups.get(groupPosition).getItems();
            // An out-of-range position leaves the row showing its previous content instead of
            // throwing.
            if (records != null && childPosition >= 0 && childPosition < records.size()) {
                HistoryRecord record = records.get(childPosition);

                // onClick reads this id to tell the target activity which record was tapped.
                holder.id = record.getId();

                // Each count label is hidden when its count is zero, so only the types present
                // take space.
                if (record.getNumOfImage() > 0) {
                    holder.numOfImage.setVisibility(View.VISIBLE);
                    holder.numOfImage.setText(record.getNumOfImage() + "");
                } else {
                    holder.numOfImage.setVisibility(View.GONE);
                }
                if (record.getNumOfVideo() > 0) {
                    holder.numOfVideo.setVisibility(View.VISIBLE);
                    holder.numOfVideo.setText(record.getNumOfVideo() + "");
                } else {
                    holder.numOfVideo.setVisibility(View.GONE);
                }
                if (record.getNumOfAudio() > 0) {
                    holder.numOfAudio.setVisibility(View.VISIBLE);
                    holder.numOfAudio.setText(record.getNumOfAudio() + "");
                } else {
                    holder.numOfAudio.setVisibility(View.GONE);
                }
                if (record.getNumOfApp() > 0) {
                    holder.numOfApp.setVisibility(View.VISIBLE);
                    holder.numOfApp.setText(record.getNumOfApp() + "");
                } else {
                    holder.numOfApp.setVisibility(View.GONE);
                }

                if (record.getNumOfOther() > 0) {
                    holder.numOfOther.setVisibility(View.VISIBLE);
                    holder.numOfOther.setText(record.getNumOfOther() + "");
                } else {
                    holder.numOfOther.setVisibility(View.GONE);
                }

                // For example, 3 images, 2 videos and nothing else give a count of 5, so the title
                // is titleFormat with the device name and 5.
                int count = record.getNumOfImage()
                        + record.getNumOfVideo()
                        + record.getNumOfAudio()
                        + record.getNumOfApp()
                        + record.getNumOfOther();
                holder.title.setText(String.format(titleFormat, record.getDevName(), count));

                String imgPath = record.getThumbPath();
                // The ImageView is tagged with the path so the async callback can check whether
                // the view still belongs to this record.
                holder.thumb.setTag(imgPath);

                // A non-null return is shown at once. A bitmap delivered later goes through the
                // callback, where findViewWithTag returns the view itself only while its tag still
                // equals that path. If the row has been recycled for another record, the bitmap is
                // dropped.
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(imgPath)) {
                    bitmap = NativeImageLoader.getInstance().loadNativeImage(
                            imgPath,
                            imgPath,
                            imageSize,
                            new NativeImageLoader.NativeImageCallBack() {
                                @Override
                                public void onImageLoader(Bitmap bitmap, String path) {
                                    ImageView iv = (ImageView) holder.thumb.findViewWithTag(path);
                                    if (iv != null && bitmap != null) {
                                        iv.setImageBitmap(bitmap);
                                    }
                                }
                            },
                            !scrolling);
                }

                // Fallback order is the loaded bitmap, then the record's own drawable, then an
                // icon for the first non-zero type among image, video, audio and other. The app
                // count is not checked, so a record with only apps gets the default icon.
                if (bitmap != null) {
                    holder.thumb.setImageBitmap(bitmap);
                } else if (record.getThumb() != null) {
                    holder.thumb.setImageDrawable(record.getThumb());
                } else {
                    if (record.getNumOfImage() > 0) {
                        holder.thumb.setImageResource(DeviceIconRes.icon_image);
                    } else if (record.getNumOfVideo() > 0) {
                        holder.thumb.setImageResource(DeviceIconRes.icon_video);
                    } else if (record.getNumOfAudio() > 0) {
                        holder.thumb.setImageResource(DeviceIconRes.icon_audio);
                    } else if (record.getNumOfOther() > 0) {
                        holder.thumb.setImageResource(DeviceIconRes.icon_other);
                    } else {
                        holder.thumb.setImageResource(DeviceIconRes.icon_default);
                    }
                }

                // INVISIBLE keeps the divider's space on the last child of a group, so row heights
                // stay equal while the line is hidden.
                if (childPosition + 1 == records.size()) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An unknown group position counts as zero children.
        return groups != null && groupPosition >= 0 && groupPosition < groups.size() ?
                groups.get(groupPosition).getItems().size() : 0;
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
    public void configurePinnedHeader(PinnedHeaderExpandableListView view, View headerView,
                                   int firstVisibleGroupPos, int firstVisibleGroupPosOfPin,
                                   boolean force) {
        // The header is redrawn only when the first visible group differs from the pinned one,
        // when force is set, or on the first call.
        this.pinnedListView = view;
        this.headerView = headerView;
        if (firstVisibleGroupPos != firstVisibleGroupPosOfPin || force || headerNeedsUpdate) {
            headerGroupPosition = firstVisibleGroupPosOfPin;
            // The header view must have been built like a group row, so that its tag is a
            // DateGroupViewHolder.
            DateGroupViewHolder holder = (DateGroupViewHolder) this.headerView.getTag();

            // With no groups set, the header keeps its previous text and visibility.
            if (groups != null) {
                DateGroup group = groups.get(headerGroupPosition);
                this.headerView.setVisibility(View.VISIBLE);
                holder.title.setText(formatGroupTitle(group));
            }

            if (headerNeedsUpdate) {
                this.headerNeedsUpdate = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Only a fling sets the flag; idle and finger-driven scrolling both clear it.
            case OnScrollListener.SCROLL_STATE_IDLE:
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = false;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only child rows carry a HistoryRecordViewHolder tag, so group rows reach this method and do
        // nothing.
        if (view.getTag() instanceof HistoryRecordViewHolder) {
            HistoryRecordViewHolder holder = (HistoryRecordViewHolder) view.getTag();

            int id = holder.id;
            // The title sent is the formatted text currently displayed, device name and count
            // included.
            String title = holder.title.getText().toString();
            Intent it = new Intent(context, fragment.getTargetClass());
            it.putExtra("id", id);
            it.putExtra("title", title);
            // Started from the host activity, so the result returns to that activity with request
            // code 100.
            fragment.getActivity().startActivityForResult(it, 100);
        }
    }

    /**
     * Removes the first record whose id matches, drops its group if that group is now empty, and
     * returns whether anything was removed. Groups and records are scanned in order, and the scan
     * stops at the first hit, so removal during iteration never shifts an index still in use. For
     * example, with groups A{1,2} and B{3}, deleteById(3) removes record 3 and then group B and
     * returns true, while deleteById(9) returns false. The caller must tell the list to refresh.
     */
    boolean deleteById(int targetId) {
        AppLog.debug("TransferHistoryFragment", "[deleteById] id=" + targetId);
        // Locks the adapter object itself.
        synchronized (this) {
            if (groups != null) {
                boolean result = false;
                for (int i = 0; i < groups.size(); i++) {
                    List<HistoryRecord> records = groups.get(i).getItems();
                    for (int j = 0; j < records.size(); j++) {
                        int id = records.get(j).getId();
                        if (id == targetId) {
                            result = true;
                            records.remove(j);
                            break;
                        }
                    }

                    if (result) {
                        if (records.size() == 0) {
                            groups.remove(i);
                        }
                        break;
                    }
                }

                return result;
            } else {
                return false;
            }
        }
    }
}
