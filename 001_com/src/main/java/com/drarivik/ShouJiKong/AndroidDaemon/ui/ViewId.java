package com.drarivik.ShouJiKong.AndroidDaemon.ui;

/**
 * Ids of the views that UIActivity hosts, handed to it under BasicActivity.VIEW_ID. Each keeps the
 * number of the same page in UiInstance (2: search).
 */
public class ViewId {
	public static final int APP_SEARCH = 2;
}
