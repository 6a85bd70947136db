package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

/**
 * Told by AdapterNotifier after the adapter refreshes for a selection change.
 */
public interface AdapterListener {
	public void onAdapterChanged();
}
