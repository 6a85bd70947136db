package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

/**
 * Receives the first visible position and the number of visible items of a list.
 */
public interface OnPositionChangedListener {

	public void onPositionChanged(int firstVisiblePosition,
			int visibleItemCount);
}
