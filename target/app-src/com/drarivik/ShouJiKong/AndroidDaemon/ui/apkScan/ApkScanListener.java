package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

/**
 * Callback that the adapter hands to row views when it binds them.
 */
public abstract interface ApkScanListener {
	public abstract void onItemSelected(String paramString);

	public abstract void onRefresh();
}
