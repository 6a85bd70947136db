package com.drarivik.transfer.transfer.widget;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

/**
 * Unlike the platform listener, onChildClick returns void, so a click cannot be reported as
 * consumed, and its last argument is a boolean.
 */
public interface OnChildClickListener {
	/**
	 * Callback method to be invoked when a child in this
	 * PinnedHeaderExpandableListView has been clicked.
	 * 
	 * @param parent
	 *            The PinnedHeaderExpandableListView where the click happened.
	 * @param v
	 *            The view that was clicked
	 * @param groupPosition
	 *            The group position that contains the child that was clicked
	 * @param childPosition
	 *            The child position within the group
	 * @param id
	 *            Flag passed along with the click
	 */
	public abstract void onChildClick(PinnedHeaderExpandableListView parent, View v, int groupPosition, int childPosition, boolean id);
}
