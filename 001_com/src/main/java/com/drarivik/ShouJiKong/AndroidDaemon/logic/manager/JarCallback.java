package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

/**
 * Receives, on the UI thread, the result and the progress of a file fetched by JarManager.
 */
public interface JarCallback {

	void onResult(String url, Response response);

	void onStateChange(int state, String url, long current, long total);
}
