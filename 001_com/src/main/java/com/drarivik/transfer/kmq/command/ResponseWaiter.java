/*
 * Lets a thread block until a response callback signals it or a timeout expires. It uses Java's
 * built-in monitor wait and notify on one shared object; the Semaphore's permits are never used.
 */
package com.drarivik.transfer.kmq.command;

import java.util.concurrent.Semaphore;

class ResponseWaiter {
	// Used only as a monitor for wait/notify
	private Semaphore lock = null;
	final KmqCommandClient owner;

	public ResponseWaiter(KmqCommandClient owner) {
		this.owner = owner;
		lock = new Semaphore(1);
	}

	public void notifyWaiters() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void awaitResponse(long millis) {
		synchronized (lock) {
			try {
				// wait returns on notify, on timeout or spuriously. A millis of 0 would wait with
				// no limit, and an interrupt ends the wait silently.
				lock.wait(millis);
			} catch (Exception ex) {
			}
		}
	}
}
