package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;

/**
 * Expandable list adapter over the groups. It also supplies the pinned header that shows the group
 * at the top.
 */
public class GroupAdapter extends BaseExpandableListAdapter implements
		PinnedHeaderAdapter {
	private Context context;
	private ArrayList<ProcessGroup> groups;

	private View headerView;
	PinnedHeaderExpandableListView listView;

	/**
	 * Forces the next configurePinnedHeader to rebind even when the same group is still pinned.
	 */
	private boolean needsRefresh;

	/**
	 * The group shown in the pinned header, which is the one a header tap expands or collapses.
	 */
	int currentGroup = 0;
	AdapterListener listener = null;

	/**
	 * One notifier is shared by all rows and the header, so any check change refreshes the whole
	 * list.
	 */
	private SelectionListener notifier = new AdapterNotifier(this);

	public GroupAdapter(ArrayList<ProcessGroup> items, Context context) {
		this.groups = items;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		// A null group list is treated as empty.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		if (groups != null) {
			ProcessGroup group = groups.get(groupPosition);
			if (group != null) {
				result = group.getChildren().size();
			}
		}
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups != null ? groups.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groups != null) {
			ProcessGroup group = groups.get(groupPosition);
			if (group == null || childPosition >= group.getChildren().size()) {
				return null;
			}
			return group.getChildren().get(childPosition);
		}
		return null;
	}

	/**
	 * Ids are plain positions. hasStableIds returns false because they shift when the lists
	 * change.
	 */
	@Override
	public long getGroupId(int groupPosition) {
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			View root = View.inflate(context, R.layout.process_group_item, null);
			holder = new GroupHolder();
			holder.view = (ViewProcessGroup) root;
			root.setTag(holder);
			convertView = root;

			// The list is captured when the first group row is inflated. Header taps do nothing
			// before that.
			listView = (PinnedHeaderExpandableListView) parent;
		}
		holder = (GroupHolder) convertView.getTag();

		ProcessGroup group = groups.get(groupPosition);
		// enabled mirrors the expanded state each time this row is bound.
		group.setEnabled(isExpanded);
		holder.view.bind(group, notifier);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			View root = View.inflate(context, R.layout.process_child_item, null);
			holder = new ChildHolder();
			holder.view = (ViewProcessChild) root;
			root.setTag(holder);
			convertView = root;
		}
		holder = (ChildHolder) convertView.getTag();

		ProcessGroup group = groups.get(groupPosition);
		// An out-of-range child leaves the recycled view showing its old data.
		if (group != null && childPosition < group.getChildren().size()) {
			ProcessInfo p = group.getChildren().get(childPosition);
			holder.view.bind(group, p, notifier);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void refresh() {
		// Set before notifying so the pinned header also rebinds and shows the new check state.
		needsRefresh = true;
		notifyDataSetChanged();
	}

	@Override
	public View getPinnedHeader() {
		// Inflated once and reused for every pinned group.
		if (headerView == null) {
			GroupHolder holder = new GroupHolder();
			headerView = View.inflate(context, R.layout.process_group_item, null);
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder.view = (ViewProcessGroup) headerView;
			headerView.setTag(holder);
			// Tapping the pinned header toggles the group it stands for
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listView != null) {
						boolean expand = listView.isGroupExpanded(currentGroup);
						if (expand) {
							listView.collapseGroup(currentGroup);
						} else {
							listView.expandGroup(currentGroup);
						}
					}
				}
			});
		}
		return headerView;
	}

	@Override
	public void configurePinnedHeader(
			PinnedHeaderExpandableListView expandableListView, View header,
			int groupPosition, int firstVisibleGroupPos, boolean nativeUpdate) {
		// Rebind only when the pinned group changed or a refresh is pending
		if (groupPosition == firstVisibleGroupPos && !nativeUpdate
				&& !needsRefresh) {
			return;
		}
		// Recorded even when out of range, in which case the header keeps its last binding.
		currentGroup = firstVisibleGroupPos;
		needsRefresh = false;
		if (groups != null) {
			if (currentGroup >= 0 && currentGroup < groups.size()) {
				// Relies on getPinnedHeader having created headerView first.
				GroupHolder holder = (GroupHolder) headerView.getTag();
				ProcessGroup group = groups.get(currentGroup);
				holder.view.bind(group, notifier);
			}
		}
	}

	public void setListener(AdapterListener listener) {
		this.listener = listener;
	}
}
