package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the market's network tasks: the primary queue (API requests, four at a time) and the
 * secondary queue (byte downloads, one at a time). stop() drops what is still waiting.
 */
public class NetManager {
	private static NetManager instance;

	private final ThreadPoolExecutor primary = newPool(4);
	private final ThreadPoolExecutor secondary = newPool(1);

	public static synchronized NetManager getInstance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	private static ThreadPoolExecutor newPool(int threads) {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	public void submitToPrimary(Runnable task) {
		primary.execute(task);
	}

	public void submitToSecondary(Runnable task) {
		secondary.execute(task);
	}

	public void stop() {
		primary.getQueue().clear();
		secondary.getQueue().clear();
	}
}
