/*
 * Queries the server for the latest version on its own thread and reports the outcome to the
 * owning manager through setState. It makes up to three attempts. Each attempt stores its result
 * in the manager's shared static versionData and updates the persisted new-version flag. When a
 * result has a usable URL, its file size is probed before a state is chosen.
 */
package com.drarivik.ShouJiKongService.selfupgrade;

import com.drarivik.ShouJiKongService.selfupgrade.model.DownloadInfo;
import com.drarivik.ShouJiKongService.selfupgrade.model.VersionChecker;
import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;

/**
 *@ClassName: CheckVersionThread
 *@Description: 版本检查线程，从服务器获取最新的版本数据，最多尝试3次
 *
 */
class CheckVersionThread extends Thread
{
	final SelfUpgradeManager manager;
	
	CheckVersionThread(SelfUpgradeManager manager)
	{
		this.manager = manager;
	}
	@Override
	public void run() 
	{
		// Relies on checkVersion resetting retryCount to 0: failed attempts take it 0→1→2→3, so at
		// most three attempts run, with no pause between them.
		do {
			DownloadInfo versionData = VersionChecker.check(manager.context);
			SelfUpgradeManager.versionData = versionData;
			if (versionData != null) 
			{
				// A URL of fewer than five characters is rejected like a null one, yet the result
				// stays stored in versionData.
				if (versionData.getApkUrl() == null || versionData.getApkUrl().length() < 5) 
				{
					Logger.error("SelfUpgrade", "SelfUpgradeManager->CheckVersionThread:::Empty downloadUrl");
					manager.setState(3,versionData);
					SelfUpgradeManager.setNewVersionFlag(false);
				}
				else
				{
					Logger.info("SelfUpgrade", "SelfUpgradeManager->CheckVersionThread:::downloadUrl="+versionData.getApkUrl());
					//开始去获取文件的大小
					versionData.setFileSize(SelfUpgradeManager.fetchContentLength(versionData.getApkUrl()));
					SelfUpgradeManager.setNewVersionFlag(true);
					// State 17 is chosen over 2 only when the manager is in force-upgrade mode and
					// a keyword appears in the popup text.
					if (manager.isBugFixUpdate(versionData)) {
						manager.setState(17,versionData);
					}else{
						manager.setState(2,versionData);
					}
				}
				return;
			}
			
			manager.retryCount ++;
			SelfUpgradeManager.setNewVersionFlag(false);
		}while(manager.retryCount != 3);
		Logger.error("SelfUpgrade", "SelfUpgradeManager->CheckVersionThread:::try more than 3 times");
		manager.setState(3,null);
	}
}
