/*
 * Message payload carrying a reply, its package list and the callback to invoke.
 * UpgradeManager.onResult builds it and UpgradeHandler unpacks it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;

class UpgradeResult
{

	UpgradeResult(UpgradeManager manager)
	{
		super();
		this.manager = manager;
		callback = null;
		packages = null;
		response = null;
	}

	final UpgradeManager manager;
	public UpgradeCallback callback;
	public ArrayList<AppInfo> packages;
	public Response response;
}
