/*
 * Downloads an upgrade package off the UI thread with up to three attempts. An attempt is accepted
 * only when it returns a path and the manager's CRC, as hex, matches the upgrade info. The start
 * and the result are both posted to the UI thread.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

class UpgradeDownloadThread extends Thread {
	private String packageName;
	final AppUpgradeManager manager;

	public UpgradeDownloadThread(AppUpgradeManager outer, String pkgName) {
		super();
		packageName = null;
		this.manager = outer;
		packageName = pkgName;
	}

	@Override
	public void run() {
		UiInstance.getInstance().post(new DownloadStartTask(this));
		int index = 0;
		String path = null;
		for (; index < 3; index++) {
			path = AppUpgradeManager.downloadUpgradeApk(this.manager, packageName);
			if ((path == null || this.manager.upgradeInfo == null || !Long
					.toHexString(this.manager.fileCrc)
					.equals(this.manager.upgradeInfo.getFileCrc()))) {
				// After the third failed attempt the status falls back to NONE and the loop ends,
				// keeping whatever path the last try returned.
				if (index == 2) {
					manager.setStatus(AppUpgradeManager.DownLoadStatue.NONE);
					break;
				}
				try {
					sleep(100);
				} catch (Exception e) {
				}
				continue;
			}
			manager.setStatus(AppUpgradeManager.DownLoadStatue.DOWNED);
			break;
		}
		final String finalResult = path ;
		UiInstance.getInstance().post(new Runnable() {
			@Override
			public void run() {
				AppUpgradeManager.handleDownloadResult(manager, finalResult);
			}
		});

	}

}
