package com.drarivik.export_jar.dsm.backup.bean;

/**
 * Progress of one backup or restore as the PC polls it: status, total and done counts, an error
 * message, and the cancel flag the PC's cancel request sets.
 */
public class Reporter {
	private volatile int status;
	private volatile int total;
	private volatile int current;
	private volatile String message;
	private volatile boolean cancel;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrent() {
		return current;
	}

	public synchronized void increaseCurrent() {
		current++;
	}

	public synchronized void addCurrent(int count) {
		current += count;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
