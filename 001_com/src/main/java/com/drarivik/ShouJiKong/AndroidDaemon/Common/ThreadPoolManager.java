/*
 * Lazily created singleton that owns one single-threaded ExecutorService; shutdown stops it and
 * clears both fields, so the next getInstance builds a fresh manager and getExecutor recreates a
 * missing executor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 *
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance = null;
	
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			synchronized (ThreadPoolManager.class) {
				instance = new ThreadPoolManager();
			}
		}
		
		return instance;
	}
	
	private ExecutorService executor = null;
	private ThreadPoolManager() {
		executor = Executors.newFixedThreadPool(1);
	}
	
	public ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		
		return executor;
	}
	
	public void shutdown() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		instance = null;
	}
	
	public static NamedThreadFactory createThreadFactory(String threadNamePrefix) {
	    // Each call returns a new factory whose thread numbering starts at 0.
	    return new NamedThreadFactory(threadNamePrefix);
	}
}
