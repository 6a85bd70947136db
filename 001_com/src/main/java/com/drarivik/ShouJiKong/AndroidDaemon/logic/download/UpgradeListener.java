/*
 * Receives upgrade state changes from UpgradeController and reports a state on request.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;

public interface UpgradeListener {
	public void onStateChanged(int state, UpdateInfo obj);
	
	public int getState();
	
}
