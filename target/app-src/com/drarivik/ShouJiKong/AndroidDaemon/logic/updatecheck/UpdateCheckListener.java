package com.drarivik.ShouJiKong.AndroidDaemon.logic.updatecheck;

/**
 * Passed to UpdateChecker.setListener, which keeps it in a public field.
 */
public interface UpdateCheckListener {
	public void onCheckCallBack(boolean result);
}
