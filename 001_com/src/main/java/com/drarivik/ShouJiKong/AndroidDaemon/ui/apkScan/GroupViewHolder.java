/*
 * Holder kept in a group row's tag for reuse when recycled.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

public class GroupViewHolder {

	GroupParentItemView titleView;

}
