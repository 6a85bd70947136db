/*
 * Holder kept in a child row's tag for reuse when recycled.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

public class ChildViewHolder2 {

	GroupChildItemView iconView;

}
