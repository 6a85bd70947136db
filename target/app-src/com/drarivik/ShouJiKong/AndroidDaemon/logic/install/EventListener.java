package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

public interface EventListener {
	/**
	 * Receives the value passed to EventHub.notifyListeners, such as the matched pending value.
	 */
	void onEvent(String event);
}
