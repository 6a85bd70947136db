/*
 * Keeps one KMQClient per IPv4 address and uses it two ways: sendFile puts a file synchronously,
 * while enqueueCmd queues commands per address for an AsyncCmdThread. The client map, queue map
 * and pending-address list are shared with that thread, and every change to them here is made
 * under sendLock, the lock the thread also takes. Each use of a client is a start and stop pair
 * under the client's own monitor, so a file put and a queued command to the same address run one
 * after the other.
 */
package com.drarivik.transfer.kmq;

import android.text.TextUtils;

import com.norlelio.KmqClient.KMQ_RESULT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

import com.drarivik.transfer.common.utils.log.Logger;

public class KmqClientStub {
	
	/**
	 * Passed to every KMQClient this stub creates.
	 */
	private String devIdentity = null;
	
	public KmqClientStub(String devIdentity){
		this.devIdentity = devIdentity;
	}
	
	/**
	 * Guards clients, cmdQueues and pendingIps, here and in AsyncCmdThread.
	 */
	Object sendLock = new Object();
	Map<String, CommandQueue> cmdQueues = null;
	/**
	 * Created together with cmdQueues on the first enqueue; holds each address with a queue, in
	 * the order its queue was created.
	 */
	List<String> pendingIps = null;
	Map<String, KMQClient> clients = null;
	
	private synchronized KMQClient getClient(String ipAddr){
		if (clients == null){
			clients = new HashMap<String, KMQClient>();
		}
		KMQClient client = clients.get(ipAddr);
		if (client == null){
			// A newly created client is registered but not handed out on this call
			client = new KMQClient(ipAddr, devIdentity);
			clients.put(ipAddr, client);
			// So the first sendFile to a new address returns ERROR_TIMEOUT; enqueueCmd ignores the
			// return value and calls only to register the client for the worker thread.
			client = null;
			Logger.warn("KMQClientStub", "[makeClient] Server not ready for ip=" + ipAddr);
		}
		return client;
	}
	
	public synchronized KMQ_RESULT sendFile(String ipAddr,String fileFullPath, String saveFullPath){
		// An invalid address or an empty path fails with ERROR_UNKNOWN before any client is
		// created.
		if (!InetAddressUtils.isIPv4Address(ipAddr)){
			return KMQ_RESULT.ERROR_UNKNOWN;
		}
		if (TextUtils.isEmpty(fileFullPath) || TextUtils.isEmpty(saveFullPath)){
			return KMQ_RESULT.ERROR_UNKNOWN;
		}
		KMQClient client = null;
		synchronized (sendLock) {
			client = getClient(ipAddr);
		}
		if (client == null){
			return KMQ_RESULT.ERROR_TIMEOUT;
		}
		
		synchronized(client){
			boolean started = false;
			// Stays ERROR_UNKNOWN when start fails; an exception from putFile still passes through
			// the finally, which stops the client.
			KMQ_RESULT result = KMQ_RESULT.ERROR_UNKNOWN;
			try {
				started = client.start();
				if (started){
					result = client.putFile(fileFullPath, saveFullPath);
				}else{
					Logger.warn("KMQClientStub", "[sendFile] Failed to start kmq");
				}
			} finally{
				if (started){
					client.stop();
				}
			}
			
			return result;
		}
	}

	/**
	 * Always asks the client to wait for a response.
	 */
	public synchronized void sendCmdAsync(String ipAddr, String cmd, ResponseCallback callback){
		enqueueCmd(ipAddr, cmd, true, callback);
	}

	private AsyncCmdThread asyncThread = null;
	
	/**
	 * A command with an invalid address, an empty text or a null callback is only logged and
	 * dropped, and its callback is never called.
	 */
	public synchronized void enqueueCmd(String ipAddr, String cmd, boolean waitResponse, ResponseCallback callback){
		if (!InetAddressUtils.isIPv4Address(ipAddr)){
			Logger.warn("KMQClientStub", "[sendCmdAsync] Invalid ip address");
			return;
		}
		
		if (TextUtils.isEmpty(cmd)){
			Logger.warn("KMQClientStub", "[sendCmdAsync] Empty cmd");
			return;
		}
		
		if (callback == null){
			Logger.warn("KMQClientStub", "[sendCmdAsync] Empty callback");
			return;
		}
		
		synchronized (sendLock) {
			getClient(ipAddr);
			if (cmdQueues == null){
				cmdQueues = new HashMap<String, CommandQueue>();
				pendingIps = new ArrayList<String>();
			}
			CommandQueue queue = cmdQueues.get(ipAddr);
			if (queue == null){
				queue = new CommandQueue(this);
				cmdQueues.put(ipAddr, queue);
				pendingIps.add(ipAddr);
			}
			queue.enqueue(cmd, waitResponse, callback);
			// A thread is started when there is none or the last one has set running to false on
			// its idle timeout.
			if (asyncThread == null || !asyncThread.isRunning()){
				asyncThread = new AsyncCmdThread(this);
				asyncThread.start();
			}
		}
		// Runs after sendLock is released, so a waiting thread can take the lock at once.
		asyncThread.wakeUp();
	}
}
