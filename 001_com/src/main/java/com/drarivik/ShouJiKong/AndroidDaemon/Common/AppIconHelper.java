package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;

import java.util.ArrayList;

/**
 * Lists the installed apps as AppInfo2 items, with the same filter as PackageUtils.loadInstalledApps
 * (1 skips system apps, 2 skips non-system apps, other values keep all).
 */
public class AppIconHelper {

	public static void fillAppList(ArrayList<AppInfo2> appList, int filterApp, Context con) {
		ArrayList<AppInfo> installed = new ArrayList<AppInfo>();
		PackageUtils.loadInstalledApps(installed, filterApp, con);
		for (AppInfo info : installed) {
			AppInfo2 app = new AppInfo2();
			PackageUtils.fillAppInfo(app, info.getPkname(), con);
			appList.add(app);
		}
	}
}
