/*
 * Shows the self-upgrade dialog once the upgrade manager reports it is ready. The dialog is filled
 * from the downloaded version data: title, change log, HTML detail text and a highlighted tip. The
 * static progress holder is handed to the manager so download progress reaches the dialog's bar
 * and text. Tapping the upgrade button swaps to the download view and starts the download.
 * Dismissing the dialog releases the holder unless a download is running. A statistics event is
 * reported when the dialog is shown, when the button is tapped and on some dismiss codes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKongService.selfupgrade.ProgressViews;
import com.drarivik.ShouJiKongService.selfupgrade.ReadyListener;
import com.drarivik.ShouJiKongService.selfupgrade.SelfUpgradeManager;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradeListener;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradeManager;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradePrefs;
import com.drarivik.ShouJiKongService.selfupgrade.model.DownloadInfo;
import com.drarivik.stat.KInfocHelper;

public class UpgradeDialogHelper2 {

	/**
	 * Holds the dialog's progress views. The onReady code sets it, the click handler reads it, and
	 * the dismiss listener clears it to null.
	 */
	static ProgressViews dialogHolder;

	public static void showUpgradeDialog(final Context context) {
		// The dialog is built only inside onReady, so nothing is inflated until the manager calls
		// back.
		UpgradeManager.setReadyListener(new ReadyListener() {
			public void onReady() {
				View layout = View.inflate(context, LayoutRes.upgrade_dialog, null);
				
				DownloadInfo info = SelfUpgradeManager.getVersionData();
				// Without version data no dialog is shown and nothing is reported.
				if (info == null) {
					return;
				}
				
				// title
				String title = context.getResources().getString(StringRes.upgrade_version_title);
				TextView tv = (TextView) layout.findViewById(IdRes.version_title);
				String name;
				if (TextUtils.isEmpty(info.getVersionName())) {
					// An empty version name falls back to a fixed label.
					name = "3.6.x";
				} else {
					name = info.getVersionName();
				}
				tv.setText(String.format(title, name));
				
				tv = (TextView) layout.findViewById(IdRes.change_log);
				title = context.getString(StringRes.upgrade_change_log);
				String log = info.getBoxTitle();
				if (TextUtils.isEmpty(log)) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setText(String.format(title, log));
				}
				
				title = context.getResources().getString(StringRes.upgrade_detail);
				tv = (TextView) layout.findViewById(IdRes.detail);
				tv.setText(Html.fromHtml(String.format(title,
						info.getBoxPopText())));
				
				// highlight
				tv = (TextView) layout.findViewById(IdRes.highlight);
				String highlight = info.getBoxSmallTips();
				// Only tips of at least six characters are set, with the first six characters
				// coloured. Shorter or empty tips leave the view's layout text.
				if (!TextUtils.isEmpty(highlight) && highlight.length() >= 6) {
					SpannableString ss = new SpannableString(highlight);
					ss.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(ColorRes.highlight_color)), 0, 6,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(ss);
				}
					
				dialogHolder = new ProgressViews();
				dialogHolder.downloadView = layout.findViewById(IdRes.download_layout);
				dialogHolder.progressBar = (ProgressBar) layout.findViewById(IdRes.download_progress);
				dialogHolder.progressBar.setProgress(0);
				dialogHolder.percentText = (TextView) layout.findViewById(IdRes.download_percent);
				dialogHolder.percentText.setText("0%");
				dialogHolder.messageText = (TextView) layout.findViewById(IdRes.download_message);

				// The "checking" view is the upgrade button itself, which is hidden when the
				// download starts.
				dialogHolder.checkingView = layout.findViewById(IdRes.upgrade_button); 
				UpgradeManager.setProgressViews(dialogHolder);

				// The holder null check matters because a dismissed dialog clears dialogHolder
				// before a late click can arrive.
				layout.findViewById(IdRes.upgrade_button).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (dialogHolder != null) {
									dialogHolder.checkingView.setVisibility(View.GONE);
									dialogHolder.downloadView.setVisibility(View.VISIBLE);
									UpgradeManager.startDownload();
									UpgradeDialogHelper2.reportUpgradeStat(5, 2, 7);
								}
							}
						});

				// While this dialog is up, an upgrade event from the manager dismisses every
				// dialog in the default group.
				showDialogGroup("DialogGroupDefault");
				if (DialogHelper.showLayoutView(context, layout, new DialogDismissListener() {
					public void onDialogDismiss(DialogInterface dialog, int which) {
						// The manager keeps the views while a download started here reports to them.
						if (dialogHolder != null && UpgradeManager.progressViews == dialogHolder
								&& dialogHolder.checkingView.getVisibility() == View.VISIBLE) {
							UpgradeManager.setProgressViews(null);
						}
						dialogHolder = null;
						// Dismiss codes 3 and 0 report operation 6; any other code reports
						// nothing.
						if (which == 3 || which == 0) {
							UpgradeDialogHelper2.reportUpgradeStat(5, 2, 6);
						}
					}
				})) {
					// These run only when showLayoutView returns true. They record the show time
					// and clear the new-version flag, so a failed show leaves both untouched.
					reportUpgradeStat(5, 2, 1);
					UpgradePrefs.setLastMajorDialogTime(System.currentTimeMillis());
					SelfUpgradeManager.setNewVersionFlag(false);
				}
			}
		});
	}

	/**
	 * Each call replaces the manager's upgrade listener, so only the most recent group name gets
	 * dismissed.
	 */
	static void showDialogGroup(final String groupName) {
		UpgradeManager.setUpgradeListener(new UpgradeListener() {
			public void onUpgrade() {
				DialogHelper.dismissGroup(groupName, 1);
			}
		});
	}

	/**
	 * The last argument passed on is always 0.
	 */
	public static void reportUpgradeStat(int actionId, int operationType, int operationCommand) {
		KInfocHelper.reportMarketPop(actionId, operationType, operationCommand, 0);
	}

}
