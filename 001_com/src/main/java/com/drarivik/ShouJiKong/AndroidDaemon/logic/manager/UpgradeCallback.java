/*
 * Receives an upgrade-check reply together with the package list that was sent for it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;

public interface UpgradeCallback
{

	public abstract void onAppListResult(Response response, ArrayList<AppInfo> packages);
}
