/*
 * Background thread that filters a candidate app list against installed packages and returns up to
 * eight survivors to the UI. It builds a package-name map of installed non-system packages, then
 * removes from the caller's list, in place, each candidate whose installed version is the same or
 * newer. Finally it posts the first eight remaining candidates as a Message to the given
 * MessageHandler through UiInstance. Nothing is posted when the list is null or empty.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstalledAppScanner extends Thread {

	private final ArrayList<AppInfo> apps;

	private final Context context;

	private final MessageHandler callback;

	public InstalledAppScanner(ArrayList<AppInfo> apps, Context context,
			MessageHandler callback) {
		this.apps = apps;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (apps != null && apps.size() > 0) {
			final ArrayList<AppInfo> res = new ArrayList<AppInfo>(8);
			final HashMap<String, AppInfo> entries = new HashMap<String, AppInfo>();
			collectInstalledApps(entries, 1, context);
			// The index advances only when nothing is removed, since a removal shifts the next
			// element into slot i.
			for (int i = 0; i < apps.size();) {
				AppInfo info = apps.get(i);
				if (isCoveredByInstalled(info, entries)) {
					apps.remove(i);
				} else {
					i++;
				}
			}
			for (int i = 0; i < 8 && i < apps.size(); i++) {
				res.add(apps.get(i));
			}
			final Message msg = Message.obtain();
			msg.obj = res;
			UiInstance.getInstance().dispatchMessage(msg, callback);
		}
	}

	/**
	 * Example: a candidate with version 10 and version 12 installed is covered and dropped; with
	 * version 9 installed it stays. A candidate that isn't installed, or any candidate when the
	 * map is empty, is never covered.
	 */
	private boolean isCoveredByInstalled(AppInfo info,
			HashMap<String, AppInfo> cache) {
		if (info == null || cache == null || cache.size() == 0)
			return false;
		if (cache.containsKey(info.getPkname())) {
			AppInfo item = cache.get(info.getPkname());
			return item != null && info.getVersioncode() <= item.getVersioncode();
		}
		return false;
	}

	/**
	 * appType 1 skips system packages and 2 skips non-system ones, and one fixed package name is
	 * always left out. Any exception is swallowed, keeping the entries added so far, so the scan
	 * then filters less.
	 */
	private void collectInstalledApps(HashMap<String, AppInfo> entries,
			final int appType, final Context context) {
		if (entries == null || context == null) {
			return;
		}
		try {
			final PackageManager pm = context.getPackageManager();
			if (pm != null) {
				final List<PackageInfo> packages = pm.getInstalledPackages(0);
				if (packages != null) {
					for (PackageInfo pInfo : packages) {
						if (pInfo != null && !pInfo.packageName.equals("com.drarivik.ShouJiKongService")) {
							boolean isSysApp = (1 == (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM));
							if ((isSysApp && 1 == appType)
									|| (!isSysApp && 2 == appType)) {
								continue;
							}
							AppInfo item = new AppInfo();
							item.setVersioncode(pInfo.versionCode);
							item.setPkname(pInfo.packageName);
							item.setVersion(pInfo.versionName);
							// Non-breaking spaces are stripped from the label.
							item.setName(pInfo.applicationInfo.loadLabel(pm)
									.toString().replace("\u00a0", ""));
							item.setSoureApkUrl(pInfo.applicationInfo.sourceDir);
							item.setIsSysApp(isSysApp);
							entries.put(pInfo.packageName, item);
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}
}
