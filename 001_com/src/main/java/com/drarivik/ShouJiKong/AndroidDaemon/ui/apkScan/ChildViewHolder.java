/*
 * Holds the row view stored in a recycled list view's tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

public class ChildViewHolder {

    GroupChildItemView childView;

}
