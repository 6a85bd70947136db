package com.drarivik.common.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Two pools that share one thread factory, so thread numbers run on across both.
 */
public final class ThreadPoolManager {

	private static ThreadPoolManager instance = null;

	/**
	 * The factory to use when creating new Threads.
	 */
	private ThreadFactory threadFactory = new NamedThreadFactory(this);

	/**
	 * A queue of Runnables for executing bounded Callables.
	 */
	private BlockingQueue<Runnable> boundedQueue = null;

	/**
	 * An executor that can be used to execute tasks in parallel.
	 */
	public ThreadPoolExecutor boundedExecutor = null;

	/**
	 * A queue of Runnables for executing unbounded Callables.
	 */
	private BlockingQueue<Runnable> unboundedQueue = null;

	/**
	 * An executor that can be used to execute tasks in parallel.
	 */
	public ThreadPoolExecutor unboundedExecutor = null;

	public ThreadPoolManager() {
		int maximumPoolSize = 4;

		/*
		 * Thread pool executor which has a bound for tasks executing and tasks
		 * waiting to be executed.
		 */
		boundedQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
		// Core 4, maximum 64, queue of 4: once 4 tasks wait, new threads are added up to 64, and
		// beyond 64 running plus 4 queued, execute throws RejectedExecutionException. Extra
		// threads die after 1 second idle.
		boundedExecutor = new ThreadPoolExecutor(maximumPoolSize,
				maximumPoolSize * 16, 1, TimeUnit.SECONDS, boundedQueue,
				threadFactory);


		/*
		 * Thread pool executor which has a bound only for tasks executing.
		 */
		 unboundedQueue = new LinkedBlockingQueue<Runnable>();
		// The queue never fills, so this pool never grows past its 4 core threads.
		unboundedExecutor = new ThreadPoolExecutor(maximumPoolSize,
				maximumPoolSize * 16, 1, TimeUnit.SECONDS, unboundedQueue,
				threadFactory);
	}

	/**
	 * Synchronized so that concurrent first calls create one instance.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * Executes the given command at some time in the future in the bounded
	 * thread pool.
	 * 
	 * @param command
	 *            the runnable task
	 * 
	 */
	public final synchronized void executeBounded(Runnable command) {
		// A replacement pool reuses the same queue and factory with the same limits of 4 and 64.
		if (boundedExecutor == null || boundedExecutor.isShutdown()) {
			boundedExecutor = new ThreadPoolExecutor(4, 64, 1,
					TimeUnit.SECONDS, boundedQueue, threadFactory);
		}
		boundedExecutor.execute(command);
	}

	/**
	 * Executes the given command at some time in the future in the unbounded
	 * thread pool.
	 * 
	 * @param command
	 *            the runnable task
	 * 
	 */
	public final synchronized void executeUnbounded(Runnable command) {
		if (unboundedExecutor == null || unboundedExecutor.isShutdown()) {
			unboundedExecutor = new ThreadPoolExecutor(4, 64, 1,
					TimeUnit.SECONDS, unboundedQueue, threadFactory);
		}
		unboundedExecutor.execute(command);
	}

}
