/*
 * Turns a successful app lookup into an app detail screen. The AppBean2 is wrapped in
 * AppDetailData with a title built from the stored label, and the auto-download flag is copied
 * from the activity's map keyed by package name. UiInstance then opens the screen with a one-tab
 * PathTracker. setLabel has to be called before the response arrives, because onResult is the only
 * place the label is read.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

class DetailResultListener implements ResultCallback {

	final MainTabActivity activity;
	private String label;

	DetailResultListener (MainTabActivity activity) {
		this.activity = activity;
	}

	final void setLabel (String label) {
		this.label = label;
	}

	@Override
	public void onResult(int taskID, int statusCode, Response response) {
		if (response.getResponseCode() == Response.ResponseCode.Succeed) {
			if (response.getData() != null) {
				AppBean2 appBean = null;
				appBean = (AppBean2) response.getData();
				AppDetailData appDetailData = new AppDetailData();
				appDetailData.setRequestCode(500);
				appDetailData.setTitle(activity.getString(StringRes.detailTitle, this.label == null ? "" : this.label));
				appDetailData.setAppPage("n");
				appDetailData.setAppBean(appBean);
				// 是否是自动下载应用
				Boolean isAutoDown = activity.mAutoDownloadMap.get(appBean.getPkname());
				// The null check is needed because unboxing a missing map entry would throw
				// NullPointerException; packages absent from the map are not auto-downloaded.
				if (isAutoDown != null && isAutoDown) {
					appDetailData.setAutoDownload(true);
				}
				PathTracker pt = new PathTracker();
				pt.addTabItem(new TabItem(activity.getString(StringRes.detailTab),
						11, 0));

				UiInstance
						.getInstance()
						.startActivity(
								1,
								1,
								appDetailData,
								pt,
								activity);
			}
		}
	}

	@Override
	public void onStateChange(int taskID, int progress, int total,
			long uploadSpeed, long downloadSpeed) {

	}
}
