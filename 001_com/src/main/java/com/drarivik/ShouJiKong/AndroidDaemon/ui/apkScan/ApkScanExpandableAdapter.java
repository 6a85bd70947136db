/*
 * Presents TaskState groups and their DetailBean2 items as an expandable list with a group header
 * pinned to the top. Group rows and the pinned header bind through GroupParentItemView, and child
 * rows bind through GroupChildItemView. Each row receives the shared callback, so row events
 * return through ApkScanAdapterCallback to the ScanListener. getPinnedHeader creates the pinned
 * header lazily, and configurePinnedHeader rebinds it as the list scrolls. removeEmptyGroups sets
 * needsRefresh so the next configure call rebinds the header even when the position is unchanged.
 * The group list is held by reference, so pruning also changes the caller's list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TaskState;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;

public class ApkScanExpandableAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderAdapter {
	private Context context;
	private ArrayList<TaskState> groups;
	/**
	 * Package-visible so that ApkScanAdapterCallback can forward events to it.
	 */
	ScanListener listener;

	/**
	 * This single instance is handed to every bound row and to the pinned header.
	 */
	private ApkScanListener callback;

	/**
	 * Passed unchanged to each child row's bind call, so it only affects rows bound after
	 * setChildMode.
	 */
	private int childMode;

	/**
	 * Index of the group the pinned header shows; the header's click handler expands or collapses
	 * this group.
	 */
	int pinnedGroupPosition;
	/**
	 * Captured on each configurePinnedHeader call. It is null until the first call, and until then
	 * header clicks do nothing.
	 */
	PinnedHeaderExpandableListView pinnedHeaderList;
	private View pinnedHeaderView;

	// forces the pinned header to rebind on the next configure call
	private boolean needsRefresh = false;

	public ApkScanExpandableAdapter(Context ctx,
			ArrayList<TaskState> groupList, ScanListener listener) {
		this.context = ctx;
		this.groups = groupList;
		this.listener = listener;
		this.callback = new ApkScanAdapterCallback(this);
	}

	@Override
	public int getGroupCount() {
		// A null group list is treated as empty.
		return groups != null ? this.groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPos) {
		if (this.groups != null) {
			// A null entry counts as a group with no children.
			TaskState group = this.groups.get(groupPos);
			if (group != null) {
				return group.getItems().size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPos) {
		return this.groups != null ? this.groups.get(groupPos)
				: null;
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		if (this.groups != null) {
			TaskState group = this.groups.get(groupPos);
			if ((group != null) && (childPos < group.getItems().size())) {
				return group.getItems().get(childPos);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPos) {
		// Ids are plain positions that shift when groups are removed, which matches hasStableIds
		// returning false.
		return groupPos;
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View view, ViewGroup parent) {
		GroupViewHolder holder = null;
		// Standard recycling: a new row is inflated and tagged with its holder once, and recycled
		// rows take the holder from their tag.
		if (view == null) {
			view = View.inflate(context, LayoutRes.group_parent_item, null);
			holder = new GroupViewHolder();
			holder.titleView = (GroupParentItemView) view;
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		// Unlike getGroup, this step expects a non-null group list.
		TaskState group = this.groups.get(groupPos);
		holder.titleView.bind(group, callback);
		return view;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean lastChild,
			View childView, ViewGroup parent) {
		ChildViewHolder2 holder = null;
		if (childView == null) {
			childView = View.inflate(context, LayoutRes.group_child_item, null);
			holder = new ChildViewHolder2();
			holder.iconView = (GroupChildItemView) childView;
			childView.setTag(holder);
		} else {
			holder = (ChildViewHolder2) childView.getTag();
		}

		TaskState group = this.groups.get(groupPos);
		// If the group is null or childPos is out of range, a recycled row keeps whatever it
		// showed before.
		if ((group != null) && (childPos < group.getItems().size())) {
			DetailBean2 child = group.getItems().get(childPos);
			holder.iconView.bind(group, child, callback, childMode);
		}

		return childView;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		return true;
	}

	@Override
	public View getPinnedHeader() {
		// Built once and reused. configurePinnedHeader reads this view's GroupViewHolder tag, so
		// this method must run before it.
		if (this.pinnedHeaderView == null) {
			GroupViewHolder holder = new GroupViewHolder();
			this.pinnedHeaderView = View.inflate(context, LayoutRes.group_parent_item,
					null);
			// Explicit layout params are set because the view is inflated without a parent.
			this.pinnedHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder.titleView = (GroupParentItemView) this.pinnedHeaderView;
			this.pinnedHeaderView.setTag(holder);
			// Tapping the header toggles the group it currently shows.
			this.pinnedHeaderView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((ApkScanExpandableAdapter.this.pinnedHeaderList != null)) {
						if (ApkScanExpandableAdapter.this.pinnedHeaderList.isGroupExpanded(ApkScanExpandableAdapter.this.pinnedGroupPosition)) {
							ApkScanExpandableAdapter.this.pinnedHeaderList.collapseGroup(ApkScanExpandableAdapter.this.pinnedGroupPosition);
						} else {
							ApkScanExpandableAdapter.this.pinnedHeaderList.expandGroup(ApkScanExpandableAdapter.this.pinnedGroupPosition);
						}
					}
				}
			});
		}
		return this.pinnedHeaderView;
	}

	@Override
	public void configurePinnedHeader(
			PinnedHeaderExpandableListView expandableListView, View header,
			int firstVisibleGroupPos, int firstVisibleChild,
			boolean visibilityChange) {
		this.pinnedHeaderList = expandableListView;
		// The header is rebound only when the two positions differ, visibility changed, or
		// removeEmptyGroups requested a refresh. Otherwise it keeps its current binding.
		if ((firstVisibleGroupPos != firstVisibleChild) || visibilityChange
				|| (this.needsRefresh)) {
			this.pinnedGroupPosition = firstVisibleChild;
			this.needsRefresh = false;
			// An out-of-range position such as -1 leaves the header showing its previous group.
			if ((this.groups != null) && (this.pinnedGroupPosition >= 0)
					&& (this.pinnedGroupPosition < this.groups.size())) {
				TaskState group = this.groups.get(this.pinnedGroupPosition);
				((GroupViewHolder) this.pinnedHeaderView.getTag()).titleView
						.bind(group, this.callback);
			}
		}
	}

	public void setChildMode(int mode) {
		this.childMode = mode;
	}

	/**
	 * Expects a non-null list of non-null groups. It marks the pinned header stale, deletes each
	 * group that has no items, then notifies the list.
	 */
	public void removeEmptyGroups() {
		this.needsRefresh = true;
		for (int i = 0; i < this.groups.size(); i++) {
			TaskState group = this.groups.get(i);
			if (group.getItems().size() == 0) {
				// Decrementing i re-examines the element that shifted into slot i. For example,
				// item counts [0,0,3] remove index 0 twice and leave [3].
				this.groups.remove(i--);
			}
		}
		// Without this call the list would keep drawing the removed groups.
		notifyDataSetChanged();
	}
}
