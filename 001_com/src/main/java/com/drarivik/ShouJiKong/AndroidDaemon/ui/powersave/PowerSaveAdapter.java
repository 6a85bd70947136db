/*
 * Exposes the fragment's list of PowerSaveGroup objects to an expandable list view, with one
 * header row per group and one child row per PowerSaveItem. Rows are inflated once, recycled
 * through holder objects kept in the view tag, and rebound on every call. Every bound view gets
 * the same AdapterRefreshListener, so a toggle in any row ends in notifyDataSetChanged and a full
 * redraw. The group list is shared with the owning fragment, which changes it and then asks for a
 * refresh.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;

import java.util.ArrayList;

public class PowerSaveAdapter extends BaseExpandableListAdapter {

	private Context context = null;
	private ArrayList<PowerSaveGroup> groups = null;
	/**
	 * Built with this adapter so row views can request a redraw without holding the adapter
	 * itself.
	 */
	private AdapterRefreshListener refresher = new AdapterRefreshListener(this);
	/**
	 * Stays -1 until setChildHeight is called; it is passed as the child view's fourth bind
	 * argument, which that view keeps as its groupPosition.
	 */
	private int childHeight = -1;
	
	public PowerSaveAdapter(ArrayList<PowerSaveGroup> groups, Context context) {
		this.groups = groups;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groups != null) {
			PowerSaveGroup parent = groups.get(groupPosition);
			if (parent != null) {
				return parent.getChildren().size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups != null ? groups.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groups != null) {
			PowerSaveGroup parent = groups.get(groupPosition);
			// An out-of-range child position gives null instead of an exception; the group
			// position is not range-checked.
			if (parent != null && childPosition < parent.getChildren().size()) {
				return parent.getChildren().get(childPosition);
			}
		}
		return null;
	}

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
		// Ids are plain positions, so they shift whenever an item is inserted ahead of others.
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		View view = null;
		GroupViewHolder viewHolder = null;
		
		if (groups == null) {
			return null;
		}
		
		if (convertView == null) {
			view = View.inflate(context, LayoutRes.powerSaveGroupItem, null);
			viewHolder = new GroupViewHolder();
			viewHolder.groupView = (PowerSaveGroupView)view;
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (GroupViewHolder)view.getTag();
		}
		
		PowerSaveGroup item = groups.get(groupPosition);
		// Records the list view's current expansion state on the model; the fragment's
		// expandGroups reads it to re-expand groups after a refresh.
		item.setVisible(isExpanded);
		viewHolder.groupView.bind(item, refresher, item.isExpandable());

		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		View view = null;
		ChildViewHolder viewHolder = null;

		if (groups == null) {
			return null;
		}

		if (convertView == null) {
			view = View.inflate(context, LayoutRes.powerSaveChildItem, null);
			viewHolder = new ChildViewHolder();
			viewHolder.childView = (PowerSaveChildView)view;
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ChildViewHolder)view.getTag();
		}
		
		PowerSaveGroup group = groups.get(groupPosition);
		if (group != null && childPosition < group.getChildren().size()) {
			PowerSaveItem child = group.getChildren().get(childPosition);
			viewHolder.childView.bind(
				child, refresher, group.isExpandable(), childHeight);
		}
		
		return view;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}
	
	public void setChildHeight(int height) {
		childHeight = height;
	}
}
