package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

/**
 * Receives what the request managers report for one market request: progress states while
 * it runs and the response (with the parsed data) when it ends.
 */
public interface ResultCallback {
	void onResult(int viewId, int actionId, Response response);

	void onStateChange(int viewId, int state, int actionId, long downloaded, long total);
}
