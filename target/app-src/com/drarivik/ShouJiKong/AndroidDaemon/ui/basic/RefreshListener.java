package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * Notified when the push records have changed.
 */
public interface RefreshListener
{
	/**
	 * deal with the change, such as refreshing UI
	 */
	void refresh();
}
