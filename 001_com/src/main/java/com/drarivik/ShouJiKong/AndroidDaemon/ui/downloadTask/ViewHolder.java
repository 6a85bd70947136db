/*
 * Holds a row's DownloadItemView in its tag for view reuse.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

public class ViewHolder {
	DownloadItemView itemView;
}
