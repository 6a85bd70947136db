package com.drarivik.ShouJiKongService.selfupgrade.callback;

/**
 * Progress of the self-upgrade APK download: the app id (1) or download phase, total and done size.
 */
public interface DownloadCallback {
	void onProgressChange(int appId, int totalSize, int downloadSize);
}
