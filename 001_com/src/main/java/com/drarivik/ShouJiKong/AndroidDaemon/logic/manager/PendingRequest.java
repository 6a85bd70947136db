/*
 * One entry in AppManager's queue: the message, its sequence number, the callback to notify, and
 * the request, which stays null until the task is sent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;

class PendingRequest {
	final AppManager manager;
	public IAppMsg msg;
	public int seq;
	public ResultCallback callback;
	public AppMsgRequest request;

	PendingRequest(AppManager manager) {
		this.manager = manager;
		this.msg = null;
		this.seq = 0;
		this.callback = null;
		this.request = null;
	}
}
