/*
 * Mutable record tied to an AppManager that groups a ResultCallback with a status, attempt count,
 * index and two timestamps, all starting at zero or null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

class RequestState {
	
	final AppManager manager;
	
	RequestState(AppManager manager) {
		this.manager = manager;
		
		this.request = null;
		this.status = 0;
		this.attempts = 0;
		this.index = 0;
		this.createdAt = 0;
		this.updatedAt = 0;
	}
	
	public ResultCallback request;
	public int status;
	public int attempts;
	public int index;
	public long createdAt;
	public long updatedAt;
}
