package com.drarivik.transfer.transfer.transdata.service;

/**
 * After the user closes a finished send: stops the task's file service off the caller's thread.
 */
class SubTaskThread extends Thread {
	private final TransferTask task;

	SubTaskThread(TransferTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.serviceHandler != null) {
			task.serviceHandler.stopService();
		}
	}
}
