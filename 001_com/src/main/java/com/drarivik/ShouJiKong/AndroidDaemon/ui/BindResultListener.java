/*
 * Handles the reply to an app lookup for MainTabActivity: a successful, non-null AppBean2 goes
 * through the activity's bindData, and the AppInfo it returns picks the next step by its download
 * type. Type 3 tries to launch the installed package and falls back to a download task, type 2
 * starts a download task directly, and any other type starts an app download tagged with the
 * activity's current tab.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;

class BindResultListener implements ResultCallback {

	final MainTabActivity activity;

	BindResultListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int taskID, int resultID, Response response) {
		if (response.getResponseCode() == Response.ResponseCode.Succeed) {
			if (response.getData() != null) {
				final AppBean2 apb = (AppBean2) response.getData();
				final AppInfo tmpAppInfo = activity.bindData(apb);
				// A null AppInfo from bindData ends handling with nothing launched or downloaded.
				if (tmpAppInfo != null) {
					if (tmpAppInfo.getDownLoadType() == 3) {
						// When launchApp returns false, type 3 falls through to the same download
						// task call that type 2 uses.
						if (!AppInstallHelper.launchApp(
								tmpAppInfo.getPkname(), activity)) {
							DownloadManager
									.getInstance()
									.startDownloadTask(
											activity,
											tmpAppInfo,
											false,
											true,
											null,
											null,
											null,
											true);
						}
					} else if (tmpAppInfo.getDownLoadType() == 2) {
						DownloadManager
								.getInstance()
								.startDownloadTask(activity, tmpAppInfo, false,
										true, null, null, null, true);
					} else {
						// 应用下载

						DownloadManager.getInstance().startAppDownload(
								tmpAppInfo, activity.mCurrentTab);
					}
				}

			}
		}
	}

	@Override
	public void onStateChange(int taskID, int progress, int total,
			long uploadSpeed, long downloadSpeed) {

	}

}
