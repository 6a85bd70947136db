/*
 * Drains InstallSourceRecorder's pending queue on its own thread, passing each request to
 * recordInstall. Failures are logged so that one bad entry does not stop the rest.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.io.IOException;

import org.json.JSONException;

class RecordWorkerThread extends Thread {
	final InstallSourceRecorder owner;

	public RecordWorkerThread(InstallSourceRecorder owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {

		do {
			while (!owner.pendingQueue.isEmpty()) {

				AppInfo ai = owner.pendingQueue.poll();
				try {
					owner.recordInstall(ai);
				} catch (JSONException e) {
					Logger.e("InstallSourceHelper", "JSONException", e);
				} catch (IOException e) {
					Logger.e("InstallSourceHelper", "IOException", e);
				} catch (Exception e) {
					Logger.e("InstallSourceHelper", "Thread Name: " + getName()
							+ " Unexpected exception : ", e);
				}
			}
			// workerRef is cleared before the final check. A request that arrived meanwhile is
			// handled here only if this thread reclaims workerRef; otherwise the worker started by
			// enqueueRecord takes it.
			owner.workerRef.set(null);
		} while (!owner.pendingQueue.isEmpty() && owner.workerRef.compareAndSet(null, this));
	}
};;
