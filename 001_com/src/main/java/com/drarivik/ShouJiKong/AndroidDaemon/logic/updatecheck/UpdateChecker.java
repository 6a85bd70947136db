/*
 * Each startCheck call starts a new thread running an UpdateCheckTask built with this checker,
 * whose public listener field holds the callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.updatecheck;

public class UpdateChecker {
	
	public UpdateCheckListener listener;
	
	public void setListener(UpdateCheckListener listener) {
		this.listener = listener;
	}
	
	public void startCheck() {
		Thread t = new Thread(new UpdateCheckTask(this));
		t.start();
	}
}
