/*
 * Relays row events to the adapter's scan listener: a selected item's code is forwarded, and a
 * refresh prunes empty groups before reporting completion.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

class ApkScanAdapterCallback implements ApkScanListener {
	final ApkScanExpandableAdapter adapter;

	ApkScanAdapterCallback(ApkScanExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(String code) {
		this.adapter.listener.onMessage(code);
	}

	@Override
	public void onRefresh() {
		this.adapter.removeEmptyGroups();
		this.adapter.listener.onComplete();
	}
}
