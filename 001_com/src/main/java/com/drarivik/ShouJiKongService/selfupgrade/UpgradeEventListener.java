package com.drarivik.ShouJiKongService.selfupgrade;

import com.drarivik.ShouJiKongService.selfupgrade.model.DownloadInfo;

/**
 * Receives the self-upgrade states (check begin/end/fail, download begin/end/fail...) with the
 * server's version data.
 */
public interface UpgradeEventListener {
	void onUpgradeEvent(int event, DownloadInfo versionInfo);
}
