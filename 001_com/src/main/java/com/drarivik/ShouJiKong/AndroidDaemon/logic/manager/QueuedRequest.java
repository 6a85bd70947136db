/*
 * Holds one upgrade check in UpgradeManager's queue: its sequence number, packages and callback.
 * request stays null until the task is dispatched.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;

class QueuedRequest
{

	QueuedRequest(UpgradeManager manager)
	{
		super();
		this.manager = manager;
		seqNo = 0;
		packages = null;
		callback = null;
		request = null;
	}

	final UpgradeManager manager;
	public int seqNo;
	public ArrayList<AppInfo> packages;
	public UpgradeCallback callback;
	public AppListRequest request;
}
