/*
 * Reacts to the result code of a root request. Code 0 records root as granted and, 1200 ms later
 * on the UI handler, starts the install task and shows a success toast. Code 1 records root as
 * denied, posts the same install start with a failure toast, and broadcasts progress values 2 and
 * 100 for the app's id. Any other code does nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.root.core.RootListener;

public class InstallCallback implements RootListener {
	Context context;
	IInstallInfo installInfo;
	boolean autoStart = false;

	public InstallCallback(Context context, IInstallInfo installInfo,
			boolean autoStart) {
		super();
		this.context = context;
		this.installInfo = installInfo;
		this.autoStart = autoStart;
	}

	@Override
	public void onRootListener(int errCode) {
		if (errCode == 0) {// 0为执行成功
			AppConfig.setGetRoot(true);
			Logger.debug("SSuExec", "SSuExec-->installcallback succeed!!");

			UiInstance.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The install starts in both outcomes; the result only changes the stored root
					// flag and the toast text.
					DownloadManager.getInstance().startInstallTask(context,
							installInfo, autoStart);
					Toast.makeText(context, StringRes.root_success_tip,
							Toast.LENGTH_SHORT).show();
				}
			}, 1200);
		} else if (errCode == 1) {// 1为执行失败
			AppConfig.setGetRoot(false);
			Logger.debug("SSuExec", "SSuExec-->installcallback failed!!");
			
			UiInstance.getInstance().post(new Runnable() {

				@Override
				public void run() {
					DownloadManager.getInstance().startInstallTask(context,
							installInfo, autoStart);
					Toast.makeText(context, StringRes.root_failed_tip,
							Toast.LENGTH_SHORT).show();
				}
			});

			// This broadcast runs right away on the calling thread, outside the posted Runnable,
			// so it can happen before the install start.
			DownloadManager.broadcastProgressById(
					installInfo.getAppId(),
					2, 100);
		}
	}
}
