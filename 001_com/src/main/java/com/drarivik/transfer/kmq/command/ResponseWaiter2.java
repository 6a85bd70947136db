/*
 * Lets a caller block until a response callback calls release or the timeout passes. The semaphore
 * object serves only as a wait/notify monitor.
 */
package com.drarivik.transfer.kmq.command;

import java.util.concurrent.Semaphore;

class ResponseWaiter2{
	final ServiceCommander owner;
	
	public ResponseWaiter2(ServiceCommander owner){
		this.owner = owner;
		this.lock = new Semaphore(1);
	}
	
	private Semaphore lock = null;

	public void release(){
		synchronized(lock){
			lock.notifyAll();
		}
	}
	
	public void await(long timeout){
		synchronized(lock){
			try {
				lock.wait(timeout);
			} catch (Exception e) {
			}
		}
	}
}
