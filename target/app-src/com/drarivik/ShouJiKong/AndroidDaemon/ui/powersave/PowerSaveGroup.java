package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

import java.util.ArrayList;

/**
 * 省电列表分组的数据模型
 */
public class PowerSaveGroup {

	/**
	 * 分组名称
	 */
	private String name = "";

	/**
	 * 分组序号
	 */
	private int sortOrder = 0;

	/**
	 * 分组是否选中，设置时同时作用于全部子项
	 */
	private boolean expanded = false;

	/**
	 * 分组在列表中是否展开
	 */
	private boolean visible = true;

	/**
	 * 它的子项是否可以被用户选择，true：可以选择，false：不可以选择
	 */
	private boolean expandable = true;

	/**
	 * 子项列表
	 */
	private ArrayList<PowerSaveItem> children = new ArrayList<PowerSaveItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the backing list itself, not a copy, so callers see later additions.
	 */
	public ArrayList<PowerSaveItem> getChildren() {
		return children;
	}

	public synchronized void addChild(PowerSaveItem child) {
		children.add(child);
	}

	/**
	 * The index must lie between 0 and the current size, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public synchronized void addChildAt(int index, PowerSaveItem item) {
		children.add(index, item);
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Also overwrites the selection of every current child. Children added later keep their own
	 * value.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		applyExpandedToChildren(expanded);
	}

	public synchronized boolean isVisible() {
		return visible;
	}

	public synchronized void setVisible(boolean visible) {
		this.visible = visible;
	}

	public synchronized void clearChildren() {
		children.clear();
	}

	private synchronized void applyExpandedToChildren(boolean expanded) {
		for (PowerSaveItem child : children) {
			child.setSelected(expanded);
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
}
