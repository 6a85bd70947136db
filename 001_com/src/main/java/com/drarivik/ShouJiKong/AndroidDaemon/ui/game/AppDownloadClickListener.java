/*
 * Handles a click on a download button whose view carries an AppInfo in its tag, and picks one
 * action from the app's download type: remove the download, start it with a popup, show an upgrade
 * dialog, launch the installed app, or start a download task. Before acting it stamps the AppInfo
 * with an action code, list position, report data and download time. After acting it sends a tab
 * stat event and, for two market areas, a download stat event. setListener should be called before
 * clicks, because the popup and download calls take that host as an argument. The icon's screen
 * bounds are cached across clicks and refreshed on each use.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

/**
 * 点击下载的监听器
 */
public class AppDownloadClickListener implements View.OnClickListener {

	/**
	 * May be null; the -2 branch checks it before calling setStep, and it is also handed to the
	 * upgrade dialogs.
	 */
	private PathTracker progressCallback;

	private Context context;

	/**
	 * Null until setListener is called; passed as the popup host to download starts and dialogs.
	 */
	private PopupWindowHost listener;

	private AppIconImageView iconView;

	/**
	 * Created on the first getIconBounds call and reused afterwards.
	 */
	private AnimationParam iconBounds;

	/**
	 * Stat area; only 3101 and 3102 also produce a market tab report in reportDownloadEvent.
	 */
	private int area = 0;

	protected String content1 = "n";

	private String content2 = "n";

	/**
	 * Reused by every reportEvent call, which overwrites all of its keys each time.
	 */
	private Bundle statBundle;

	public AppDownloadClickListener(Context context,
			PathTracker progressCallback, AppIconImageView iconView) {
		this.context = context;
		this.progressCallback = progressCallback;
		this.iconView = iconView;
	}

	@Override
	public void onClick(View v) {

		// The keyboard is hidden even when the click is ignored below.
		BasicActivity.hideInputMethod(context, v);

		if (!(v.getTag() instanceof AppInfo)) {
			return;
		}

		final AppInfo info = (AppInfo) v.getTag();
		// The list position is stored under tag key -1; when it is absent, 0 is used for both the
		// position and the report site.
		Integer position = (Integer) v.getTag(-1);
		// Upgrade-list entries get action 5 and other entries get action 3.
		if (info.isUpgradeListbean()) {
			info.setAction(5);
		} else {
			info.setAction(3);
		}

		ReportData reportData = new ReportData();
		info.setPosition(position == null ? 0 : position);
		reportData.setArea(getArea());
		reportData.setContent1(getContent1());
		reportData.setContent2(getContent2());
		reportData.setSite(position == null ? 0 : position);
		reportData.setApppage("n");
		info.setReportData(reportData);
		// These defaults (8 and 0) are reported for types 0 and 1 and for any unmatched type; the
		// later branches overwrite them, so a type 3 click reports action 11 and operation 5.
		int actionCode = 8;
		int operationCode = 0;
		// Stored in seconds, not milliseconds.
		info.setDownloadTime(System.currentTimeMillis() / 1000);
		if (info.getDownLoadType() == 0) {

			DownloadManager.getInstance().removeDownload(info);

		} else if (info.getDownLoadType() == 1) {

			DownloadManager.getInstance().startAppDownloadWithPopup(info, null,
					null, null);

		} else if (info.getDownLoadType() == 2) {
			actionCode = 9;
			// For upgrade-list entries, signature types 1 and 2 get a dialog that differs only in
			// its first string; every other case downloads directly.
			if (info.getSignatureType() == 1
					&& info.isUpgradeListbean()) {
				UpgradeDialogHelper.showDialogForApp(info,
						StringRes.gj, StringRes.cD,
						StringRes.cC, null, null, null, progressCallback,
						null);

			} else if (info.getSignatureType() == 2
					&& info.isUpgradeListbean()) {

				UpgradeDialogHelper.showDialogForApp(info,
						StringRes.gi, StringRes.cD,
						StringRes.cC, null, null, null, progressCallback,
						null);
			} else {
				DownloadManager.getInstance().startDownloadTask(context, info,
						false, true, listener, getIconBounds(), null, true);
			}
			operationCode = 3;

		} else if (info.getDownLoadType() == 3) {

			actionCode = 11;
			operationCode = 5;
			// If the launch fails, the app is downloaded instead.
			if (!AppInstallHelper.launchApp(info.getPkname(), context)) {
				DownloadManager.getInstance().startDownloadTask(context, info,
						false, true, listener, getIconBounds(), null, true);
			}

		} else if (info.getDownLoadType() == -2) {

			if (info.getSignatureType() == 1
					&& info.isUpgradeListbean()) {

				// The app's minimum SDK is compared with the device SDK; if it is higher, only a
				// toast is shown and nothing starts.
				if (info.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
					Toast.makeText(context, StringRes.el,
							Toast.LENGTH_SHORT).show();
				} else {
					if (progressCallback != null) {
						progressCallback.setStep(11);
					}
					UpgradeDialogHelper.showDialogForApp(info,
							StringRes.gh, StringRes.gd,
							StringRes.gc, listener, getIconBounds(),
							null, progressCallback, null);
				}

			} else if (info.getSignatureType() == 2
					&& info.isUpgradeListbean()) {

				if (info.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
					Toast.makeText(context, StringRes.el,
							Toast.LENGTH_SHORT).show();
				} else {
					if (progressCallback != null) {
						progressCallback.setStep(11);
					}
					UpgradeDialogHelper.showDialogForApp(info,
							StringRes.gg, StringRes.gd,
							StringRes.gc, listener, getIconBounds(),
							null, progressCallback, null);
				}

			} else {
				if (info.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
					Toast.makeText(context, StringRes.el,
							Toast.LENGTH_SHORT).show();
				} else {
					if (progressCallback != null) {

						// Upgrade-list entries move the tracker to step 11 and others to step 9.
						if (info.isUpgradeListbean()) {
							progressCallback.setStep(11);
						} else {
							progressCallback.setStep(9);
						}
					}
					DownloadManager.getInstance().startAppDownloadWithPopup(
							info, listener, getIconBounds(), null);
				}
			}
			// The codes here depend only on the upgrade flag, so they are still reported when a
			// toast replaced the download.
			if (info.isUpgradeListbean()) {
				actionCode = 10;
				operationCode = 4;
			} else {
				actionCode = 8;
				operationCode = 2;
			}
		}

		Integer site = position == null ? 0 : position;
		// The tab name is "n", and the app name goes in the apppage slot.
		reportEvent("n", area, info.getId(), content1, content2, info.getName(), site, actionCode);

		reportDownloadEvent(site, info.getName(), operationCode);

	}

	public void setListener(PopupWindowHost listener) {
		this.listener = listener;
	}

	/**
	 * The screen position and drawable are read again on every call, so the animation starts from
	 * where the icon is now. Width and height are captured only when the object is first created.
	 */
	private AnimationParam getIconBounds() {
		if (iconBounds == null) {
			int[] position = new int[2];
			iconView.getLocationOnScreen(position);
			iconBounds = new AnimationParam(position[0], position[1],
					iconView.getWidth(), iconView.getHeight(),
					iconView.getDrawable());
		} else {
			int[] position = new int[2];
			iconView.getLocationOnScreen(position);
			iconBounds.setPosition(position[0], position[1]);
			iconBounds.setDrawable(iconView.getDrawable());
		}
		return iconBounds;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public int getArea() {
		return area;
	}

	public String getContent1() {
		return content1;
	}

	public String getContent2() {
		return content2;
	}

	private void reportEvent(String tabname, int arearef, int softid,
			String content1, String content2, String appPage, int site,
			int action) {
		// Created on the first report; null strings are replaced with "n" so every key always
		// holds a value.
		if (statBundle == null) {
			statBundle = new Bundle();
		}
		statBundle.putString("tabname", tabname == null ? "n" : tabname);
		statBundle.putInt("area", arearef);
		statBundle.putInt("softid", softid);
		statBundle.putString("content1",
						content1 == null ? "n" : content1);
		statBundle.putString("content2",
						content2 == null ? "n" : content2);
		statBundle.putString("apppage",
						appPage == null ? "n" : appPage);
		statBundle.putInt("site", site);
		statBundle.putInt("action", action);
		KInfocHelper.reportTabShowBundle(statBundle);
	}

	private void reportDownloadEvent(int site, String softname, int operation) {
		// Area 3101 reports tab 1 and area 3102 reports tab 2; any other area sends no download
		// report.
		if (area == 3101) {

			KInfocHelper.reportMarketAppTab(1,
					softname, operation, site);
		} else if (area == 3102) {
			KInfocHelper.reportMarketAppTab(2,
					softname, operation, site);
		}

	}

}
