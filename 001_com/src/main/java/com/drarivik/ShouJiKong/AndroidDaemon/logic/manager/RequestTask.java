package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import java.util.HashMap;

/**
 * Submitted by loadImageAsync. It first lets tryCache answer from an existing queued task or a
 * fresh cache file, and queues a network request only when that returns false.
 */
class RequestTask implements Runnable {
	final AppManager manager;
	final int viewId;
	final ResultCallback callback;
	final int actionId;
	final HashMap params;

	RequestTask(AppManager manager, int viewId, ResultCallback callback,
			int actionId, HashMap params) {
		this.manager = manager;
		this.viewId = viewId;
		this.callback = callback;
		this.actionId = actionId;
		this.params = params;
	}

	@Override
	public void run() {
		if (!this.manager.tryCache(viewId, callback, actionId, params)) {
			this.manager.loadImageWithParams(viewId, callback, actionId, params);
		}
	}
}
