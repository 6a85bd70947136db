/*
 * Worker that drains PullServiceHandler's task queue one task at a time, and stops once the queue
 * stays empty through a 10-second wait.
 */
package com.drarivik.transfer.kmq.command;

import android.text.TextUtils;

import com.norlelio.KmqClient;
import com.norlelio.KmqClient.KMQ_RESULT;

import com.drarivik.transfer.common.utils.log.Logger;

class PullThread extends Thread {
	private boolean stopRequested = false;
	private boolean running = false;
	final PullServiceHandler handler;

	PullThread(PullServiceHandler handler) {
		super();
		this.handler = handler;
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		running = true;
		
		while(!stopRequested){
			PullTask task = null; 
			// Waits at most 10 seconds for a task. If the queue is still empty afterwards, the
			// thread clears running and exits, and the next add starts a new one.
			synchronized(handler.taskQueue){
				if(handler.taskQueue.isEmpty()){
					try {
						handler.taskQueue.wait(10 * 1000);
					} catch (InterruptedException e) {
					}
				}
				
				if(handler.taskQueue.isEmpty()){
					Logger.info("KMQPullServiceHandler", "[PullThread] exit for idle over 10 seconds");
					running = false;
					return;
				}
				
				task = handler.taskQueue.removeFirst();
			}
			
			if(task!=null){
				//得到文件
				String fileName = null;
				// localFile wins when both fields are set. Otherwise the package name is turned
				// into an icon file, and a null result skips the send.
				if(!TextUtils.isEmpty(task.localFile)){
					fileName = task.localFile;
				}else if(!TextUtils.isEmpty(task.packageName)){
					fileName = handler.makeIconByPackageName(task.packageName);
				}
				
				if(fileName==null){
					Logger.error("KMQPullServiceHandler", "[PullThread] Not found localFile and packageName");
				}else{
					//传输文件
					KMQ_RESULT result = handler.service.sendFile(task.ip, fileName, task.remoteFile);
					// A failed send is only logged; the task is dropped, not retried.
					if(result!=KMQ_RESULT.OK){
						Logger.error("KMQPullServiceHandler", "[PullThread] Failed to send file => " + KmqClient.toKmqResultString(result));
					}
				}
				
			}
			
		}
	}
}
