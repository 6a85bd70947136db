package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

/**
 * Receives the package name given to ListenerHub.dispatchEvent.
 */
public interface Listener {

	public void onEvent(String packageName);
}
