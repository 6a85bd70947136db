package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;

/**
 * One request in AppRequestManager's queue: the message, its id, who gets the result and, once
 * started, the task that runs it.
 */
class RequestEntry {
	final AppRequestManager owner;
	public IAppMsg request;
	public int requestId;
	public ResultCallback callback;
	public AppMsgRequest loader;

	RequestEntry(AppRequestManager owner) {
		this.owner = owner;
	}
}
