/*
 * Shows an alert with sure and cancel buttons on the top activity before an install, keeping at
 * most one such dialog tracked through a soft reference. The left button opens the install screen.
 * The right button toggles a pending record for the package, starts installing the downloaded APK
 * and reports an install error carrying the code. isDialogShowing lets other code check whether
 * the tracked dialog is on screen.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import android.app.Activity;
import android.app.Dialog;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.ReportManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 安装提示弹窗
 */
public class InstallPrompt {

	/**
	 * Keyed by package name. Each right-button click toggles the entry: it is removed if present,
	 * else added with state 3, count 1 and flag 5.
	 */
	public static ConcurrentHashMap<String, InstallRecord> pendingInstalls = new ConcurrentHashMap<String, InstallRecord>();

	private static SoftReference<Dialog> dialogHolder = null;
	/**
	 * A soft reference lets the dialog be collected; a cleared reference counts as not showing.
	 */
	static SoftReference<Dialog> dialogRef = null;

	/**
	 * 显示安装提示弹窗
	 */
	public static void showInstallPrompt(final IInstallInfo info, final int code) {
		// Returns without a dialog for null info or no live activity. The dialog is built on the
		// UI thread, and exceptions from posting are only printed.
		if (info == null) {
			return;
		}
		final Activity activity = UiInstance.getInstance().getTopActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Dismisses the previous dialog first so only one prompt is visible.
					if (dialogRef != null) {
						Dialog dialog = dialogRef.get();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					DialogConfig dlgConfig = new DialogConfig();
					dlgConfig.title = activity.getString(StringRes.alert);
					dlgConfig.positiveText = activity.getString(StringRes.sure);
					dlgConfig.negativeText = activity.getString(StringRes.cancel);
					dlgConfig.message = activity.getString(StringRes.prompt_deletetmp_and_installtmp);
					Dialog dialog = DialogUtil.showCustomDialog(activity, dlgConfig, new DialogClickListener() {
						@Override
						public void onClick(DialogUtil.ClickButton click, Object data, int relativeWidth) {
							switch (click) {
							case left:
								showInstallPage();
								break;
							case right:
								if (pendingInstalls.containsKey(info.getPkgName())) {
									pendingInstalls.remove(info.getPkgName());
								} else {
									InstallRecord record = new InstallRecord();
									record.appId = info.getAppId();
									record.pkgName = info.getPkgName();
									record.state = 3;
									++record.count;
									record.flag = 5;
									pendingInstalls.put(info.getPkgName(), record);
								}
								AppInstallHelper.startInstall(info.getDownloadPath(), info.getPkgName());
								InstallReporter reporter = ReportManager.getInstance().createReporter(
										info.getPkgName(), "", (byte) 2);
								// The code's sign is dropped: for example, -3 is reported as 3.
								KInfocHelper.reportInstallError(reporter,
										(short) 5, Math.abs(code),
										3, 0, true);
								break;
							default:
								break;
							}
						}
					});
					dialogRef = new SoftReference<Dialog>(dialog);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without a live top activity.
	 */
	static void showInstallPage() {
		Activity activity = UiInstance.getInstance().getTopActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		UiInstance.getInstance().startActivity(9, 1, null, null, activity);
	}

	public static boolean isDialogShowing() {
		if (dialogRef != null) {
			Dialog dialog = dialogRef.get();
			if (dialog != null && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}
}
