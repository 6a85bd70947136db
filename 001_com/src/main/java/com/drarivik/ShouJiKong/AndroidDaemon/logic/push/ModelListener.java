/*
 * Listener pair called with a PushNotice when one is added or removed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

public interface ModelListener {
	public void onModelAdded(PushNotice model);
	public void onModelRemoved(PushNotice model);
}
