/*
 * Turns self-update state changes into UI for SettingActivity, sharing its updateCheckPopWindow.
 * State 1 creates the popup if needed and shows its checking view. States 2 and 4 unregister the
 * listener, then either show the update or tip that none exists. State 3 unregisters, shows a
 * failure toast and dismisses the popup. State 8 only unregisters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UpdateCheckPopup;

class SelfUpdateListener implements UpgradeListener {
	final SettingActivity activity;

	SelfUpdateListener( final SettingActivity activity ) {
		super ();
		this.activity = activity;
	}
	@Override
	public int getState() {
		return 2;
	}

	@Override
	public void onStateChanged(int iState, UpdateInfo updateInfo) {
		switch (iState) {
		case 1:
			if (activity.updateCheckPopWindow == null) {
				activity.updateCheckPopWindow = new UpdateCheckPopup(
						               activity);
			}
			activity.updateCheckPopWindow.showChecking();
			break;
		case 2:
		case 4:
			activity.unregisterUpdListener();
			// A null updateInfo in states 2 or 4 only unregisters and leaves the popup as it is.
			if (updateInfo != null) {
				// An update is offered only with a nonzero status and a higher versionCode: for
				// example, 12 against an installed 11 shows it, while 11 or lower falls through to
				// the tip.
				if (updateInfo.getStatus() != 0
						&& updateInfo.getVersionCode() > UiUtil
						.getPackageInfo2(
								activity
										.getApplicationContext()).versionCode) {
					if (activity.updateCheckPopWindow == null) {
						activity.updateCheckPopWindow = new UpdateCheckPopup(
								       activity);
					}
					activity.updateCheckPopWindow
							.showUpdate(updateInfo);
					break;
				} else {
					long delay = 0;
					if (activity.updateCheckPopWindow != null) {
						delay = activity.updateCheckPopWindow
								.remainingDelay();
					}
					// A positive remaining delay posts the tip after it. No popup, or a delay of
					// zero or less, shows the tip at once.
					if (delay > 0) {
						UiInstance.getInstance()
								.postDelayed(
										new NoNewVersionTipRunnable( this ),
										delay);
					} else {
						activity.tipNoNewVersion();
					}
				}
			}
			break;
		case 3: {
			activity.unregisterUpdListener();
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							StringRes.update_check_failed),
					Toast.LENGTH_SHORT).show();
			if (activity.updateCheckPopWindow != null)
				activity.updateCheckPopWindow.dismiss();
		}
			break;
		case 8:
			activity.unregisterUpdListener();
			break;
		default:
			break;
		}
	}
}
