/*
 * Caches one cell's views: gridItem in grid mode, and recmdView and container in row mode.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppGridItemView;

class ViewHolder {
	public AppGridItemView gridItem;
	public AppdetailRecmdAppView recmdView;
	public View container;
}
