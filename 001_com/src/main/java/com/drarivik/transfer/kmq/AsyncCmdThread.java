/*
 * Sends the commands a KmqClientStub has queued per address on a worker thread and hands each
 * reply to that command's callback. Addresses are served in the order of the owner's pendingIps,
 * one whole queue at a time. This thread changes the owner's cmdQueues and pendingIps only while
 * holding owner.sendLock. Network work runs outside that lock but under the client's own monitor.
 * When nothing is pending it waits for wakeUp, and it exits after a quiet spell, so the owner must
 * start a new thread for later commands.
 */
package com.drarivik.transfer.kmq;

import com.drarivik.transfer.common.utils.log.Logger;

import java.util.concurrent.Semaphore;

public class AsyncCmdThread extends Thread {

	final KmqClientStub owner;
	// true from construction: the owner starts the thread at once, and must not start a second one before run() begins
	private boolean running = true;
	private boolean interrupted = false;
	/**
	 * Used only as a monitor for wait and notifyAll; its permits are never acquired.
	 */
	private Semaphore cmdSignal = new Semaphore(1);
	
	public AsyncCmdThread(KmqClientStub client){
		super();
		owner = client;
	}
	
	public boolean isRunning(){
		return running;
	};
	
	public void wakeUp(){
		synchronized (cmdSignal) {
			cmdSignal.notifyAll();
			Logger.debug("KMQClientStub", "[AsyncCmdThread] notifyAll");
		}
	}
	
	@Override
	public void run(){
		running = true;
		// Start of the current idle spell; it is reset after each drained queue, so a wakeUp with
		// nothing pending at 10 s fails the 30 s check and the loop waits again.
		long noCmdTime = System.currentTimeMillis();
		while(true) {
			if (owner.pendingIps.size() == 0){
				synchronized (cmdSignal) {
					Logger.info("KMQClientStub", "[AsyncCmdThread] >>>>> wait for new cmd");
					try {
						cmdSignal.wait(30 * 1000);
					} catch (InterruptedException e) {
					}
				}
				// Stop the thread once no command has arrived for 30 seconds
				synchronized (owner.sendLock) {
				// Re-checked under sendLock, which enqueueCmd also holds when it tests isRunning,
				// so once running is false here a new command makes the owner start a fresh
				// thread.
				if (owner.pendingIps.size() == 0 && (System.currentTimeMillis() - noCmdTime >= 30 * 1000)){
					Logger.info("KMQClientStub", "[AsyncCmdThread] exit for timeout");
					running = false;
					break;
				}
				}
			}
			if (interrupted){
				Logger.info("KMQClientStub", "[AsyncCmdThread] exit for interrupt");
				break;
			}
			
			String ipAddr = null;
			CommandQueue queue = null;
			synchronized(owner.sendLock){
				if (owner.pendingIps.size() > 0){
					ipAddr = owner.pendingIps.get(0);
				}else{
					continue;
				}
			
				queue = owner.cmdQueues.get(ipAddr);
				// A missing or empty queue is dropped together with the head address so the next
				// address is served.
				if (queue == null || queue.size() == 0){
					try{
						owner.cmdQueues.remove(ipAddr);
						owner.pendingIps.remove(0);
					}catch(Exception e){}
					continue;
				}
			}
			
			while(true){
				if (interrupted){
					Logger.info("KMQClientStub", "[AsyncCmdThread] exit for interrupt");
					break;
				}
				PendingCommand pCmd = null;
				KMQClient client = null;
				
				synchronized(owner.sendLock){
					// A null from dequeue means the queue is drained, so it and the head address
					// are removed; a later enqueue creates a new queue and appends the address
					// again.
					pCmd = queue.dequeue();
					if (pCmd == null){
						try{
							owner.cmdQueues.remove(ipAddr);
							owner.pendingIps.remove(0);
						}catch(Exception e){}
						break;
					}
					client = owner.clients.get(ipAddr);
				}
				
				if (client != null){
					boolean started = false;
					// Holding the client's monitor keeps this send from overlapping sendFile on
					// the same client.
					synchronized(client){
						String response = null;
						try {
							started = client.start();
							if (started){
								Logger.debug("KMQClientStub", "[AsyncCmdThread] [" + ipAddr + "] req => " + pCmd.getCommand());
								response = client.sendCommand(pCmd.getCommand(), pCmd.isWaitResponse());
								Logger.debug("KMQClientStub", "[AsyncCmdThread] [" + ipAddr + "] resp => " + response);
							}else{
								Logger.warn("KMQClientStub", "[AsyncCmdThread] Failed to start kmq");
							}
						} catch (Exception e){
							Logger.warn("KMQClientStub", "[AsyncCmdThread] [" + ipAddr + "] Failed to send command: " + e);
						} finally{
							if (started){
								client.stop();
							}
						}
						
						try {
							// Runs even when start failed or the send threw, with a null response;
							// a throwing callback is ignored so the loop continues.
							pCmd.getCallback().onResponse(response);
						} catch (Exception e) {
						}

					}
				}else{
					// Without a client the command is dropped and its callback is not called.
					Logger.warn("KMQClientStub", "[AsyncCmdThread] Empty client");
				}
			}

			noCmdTime = System.currentTimeMillis();
		}
		running = false;
	}
}
