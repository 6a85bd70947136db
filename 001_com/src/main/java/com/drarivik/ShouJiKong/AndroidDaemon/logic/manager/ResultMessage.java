/*
 * Carries a callback, view id, action id and response from AppManager to ResultHandler; the
 * manager reference is only stored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

class ResultMessage {
	final Object manager;
	public ResultCallback callback;
	public int viewId;
	public int actionId;
	public Response response;

	ResultMessage(Object manager) {
		this.manager = manager;
		this.callback = null;
		this.viewId = 0;
		this.actionId = 0;
		this.response = null;
	}
}
