/*
 * Drives the uninstall confirmation for one app or a list of apps. onUninstallClick shows a dialog
 * on the top activity with this object as the click listener and the clicked button as the dialog
 * data. In onClick, the left and cancel buttons start the system uninstall callbacks. The right
 * button requests root, passing the constructor's rootListener for lists or a new RootGrantHandler
 * for a single app. onRootListener maps status 0 to the onStartUninstall callbacks and status 1 to
 * the onStartSys ones, each posted to the UI instance with a toast.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall;

import android.app.Activity;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.root.core.RootChecker;
import com.drarivik.root.core.RootListener;

import java.util.ArrayList;

public class UninstallPresenter implements DialogClickListener, RootListener {

	/** 应用信息 */
	AppInfo pkgInfo = null;
	/** 应用列表 */
	ArrayList<AppInfo> pkgInfoList = null;
	/** 卸载回调 */
	UninstallCallback callback = null;
	/** Root授权回调 */
	private RootListener rootListener = null;

	/**
	 * The single-app form leaves rootListener null, so the right button goes through
	 * RootGrantHandler only.
	 */
	public UninstallPresenter(AppInfo pkgInfo,
			UninstallCallback callback) {
		super();
		this.pkgInfo = pkgInfo;
		this.callback = callback;
	}

	/**
	 * The list form leaves pkgInfo null, so the right button reports only to the given
	 * rootListener.
	 */
	public UninstallPresenter(ArrayList<AppInfo> pkgInfoList,
			UninstallCallback callback, RootListener rootListener) {
		super();
		this.pkgInfoList = pkgInfoList;
		this.callback = callback;
		this.rootListener = rootListener;
	}

	/**
	 * 启动卸载应用流程：弹出卸载确认框。
	 */
	public void onUninstallClick(Button clickButton) {
		showConfirmDialog(clickButton);
	}

	/**
	 * 确认提示框
	 * 
	 * @param clickButton
	 */
	private void showConfirmDialog(Button clickButton) {
		// No dialog appears when there is no top activity or it is finishing.
		Activity activity = UiInstance.getInstance().getTopActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		DialogConfig dConfig = new DialogConfig();
		dConfig.title = activity.getString(StringRes.uninstallDialogTitle);
		dConfig.message = activity.getString(StringRes.uninstallDialogMessage);
		dConfig.positiveText = activity.getString(StringRes.uninstallDialogLeft);
		dConfig.negativeText = activity.getString(StringRes.uninstallDialogRight);
		// The button returns as the object argument of onClick.
		dConfig.data = clickButton;
		DialogUtil.showCustomDialog(activity, dConfig, this);
	}

	/**
	 * Status 0 means granted and 1 means denied; other values are ignored. Both branches post
	 * their work and read the top activity again when it runs.
	 */
	@Override
	public void onRootListener(int status) {
		// Root权限回调
		if (status == 0) {
			AppConfig.setGetRoot(true);
			// 获取root权限
			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if (UiInstance.getInstance() != null
							&& UiInstance.getInstance().getTopActivity() != null) {
						Toast.makeText(UiInstance.getInstance().getTopActivity(),
								StringRes.rootGrantedToast, Toast.LENGTH_SHORT).show();
					}

					if (pkgInfo != null) {
						callback.onStartUninstall(pkgInfo);
					}
					if (pkgInfoList != null) {
						callback.onStartUninstallList(pkgInfoList);
					}
				}
			});
		} else if (status == 1) {
			// 未获取root权限
			AppConfig.setGetRoot(false);
			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if (UiInstance.getInstance() != null
							&& UiInstance.getInstance().getTopActivity() != null) {
						Toast.makeText(UiInstance.getInstance().getTopActivity(),
								StringRes.rootDeniedToast, Toast.LENGTH_SHORT).show();
					}
					if (pkgInfo != null) {
						callback.onStartSysUninstall(pkgInfo);
					}
					if (pkgInfoList != null) {
						callback.onStartSysUninstallList(pkgInfoList);
					}
				}
			});
		}
	}

	@Override
	public void onClick(ClickButton clickButton, Object object, int actId) {
		Button clickedButton = null;
		// Any other data leaves the button null, which RootGrantHandler tolerates.
		if (object instanceof Button) {
			clickedButton = (Button) object;
		}
		Activity activity = UiInstance.getInstance().getTopActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		switch (clickButton) {
		// Cancel falls through and is handled like the left button.
		case cancel:
		case left:
			// we need uninstall it using system uninstall intent.
			if (pkgInfo != null) {
				callback.onStartSysUninstall(pkgInfo);
			}
			if (pkgInfoList != null) {
				callback.onStartSysUninstallList(pkgInfoList);
			}

			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					// The toast uses the application context because it runs later, after posting.
					Toast.makeText(DaemonApplication.mContext, StringRes.sysUninstallToast, Toast.LENGTH_LONG)
							.show();
				}
			});

			break;
		case right:
			// switch to silent mode.
			if (rootListener != null) {
				// The listener supplied to the list constructor receives the root result.
				RootChecker.getInstance().requestRoot(rootListener);
			}
			if (pkgInfo != null && pkgInfo != null) {
				// For a single app, RootGrantHandler performs the uninstall itself and updates the
				// clicked button.
				RootChecker.getInstance().requestRoot(new RootGrantHandler(activity, pkgInfo, clickedButton));
			}
			break;
		default:
			break;
		}
	}

}
