/*
 * Owns the single comet push thread and starts, stops and pings it on request. startPush reuses a
 * live thread by swapping in the new listener, or else builds and starts a new one. stopPush marks
 * the thread for shutdown and interrupts it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.content.Context;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

public class PushServiceManager {

	private static PushServiceManager instance = null;
	private CometPushThread clientThread = null;
	private Context context = null;

	private PushServiceManager(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's Context is kept, and contexts passed on later calls are ignored.
	 */
	public static synchronized PushServiceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushServiceManager(context);
		}
		return instance;
	}

	/**
	 * 启动推送服务
	 */
	public boolean startPush(String session, Integer setupdlLimit, PushStateListener listener) {
		boolean isOK = false;

		// A null or empty session, or a null listener, returns false without touching the thread.
		if (session != null && listener != null && session.length() > 0) {
			if (clientThread != null && clientThread.isAlive()) {
				Logger.debug("SubscribeClient", "Thread is allready exist!");
				clientThread.setListener(listener);
				clientThread.shutdownIf(false);
				isOK = true;
			} else {
				try {
					clientThread = new CometPushThread(context, session, setupdlLimit);
					// The thread is set up before start, so it runs with its listener already set.
					clientThread.shutdownIf(false);
					clientThread.setListener(listener);
					clientThread.start();
				} catch (Exception ex) {
					// Any Exception or Error while creating or starting the thread returns false.
					System.gc();
					Logger.logException("SubscribeClient", ex);
					return isOK;
				} catch (Error e) {
					System.gc();
					Logger.logException("SubscribeClient", e);
					return isOK;
				}
				Logger.info("SubscribeClient", "Push service start!");
				isOK = true;
			}
		}
		return isOK;
	}

	/**
	 * 终止推送服务
	 */
	public void stopPush() {
		if (clientThread != null) {
			clientThread.shutdownIf(true);
		}

		// A thread that is already dead keeps its reference; startPush then sees it is not alive
		// and creates a new one.
		if (clientThread != null && clientThread.isAlive()) {
			clientThread.interrupt();
			clientThread = null;
		}

		Logger.info("SubscribeClient", "Push service canceling...!");

	}

	/**
	 * 发送心跳
	 */
	public void sendHeartBeat() {
		Logger.info("SubscribeClient", "sendHeartBeat");
		if (clientThread != null && clientThread.isAlive()) {
			clientThread.sendHeartbeat();
		}
	}

}
