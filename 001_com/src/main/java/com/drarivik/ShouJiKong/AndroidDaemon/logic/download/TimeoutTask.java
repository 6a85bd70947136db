/*
 * Runnable posted by TimeoutScheduler; when it fires, it starts the shared ApkMd5Engine.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

public class TimeoutTask implements Runnable{
	
	final TimeoutScheduler scheduler;
	
	public TimeoutTask(TimeoutScheduler scheduler) {
		this.scheduler=scheduler;
	}
	
	@Override
	public void run(){
		ApkMd5Engine.getInstance().start();
	}
}
