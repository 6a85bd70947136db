package com.drarivik.common.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ThreadFactory} implementation that names its threads
 * "MoreAsyncTask #n".
 */
final class NamedThreadFactory implements ThreadFactory {

	final ThreadPoolManager owner;

	private final AtomicInteger threadNumber;

    NamedThreadFactory(ThreadPoolManager threadPoolManager) {
    	owner = threadPoolManager;
    	this.threadNumber = new AtomicInteger(1);
    }

    /**
     * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
     */
    @Override
    public final Thread newThread(Runnable r) {
        // One counter starting at 1 serves every pool that uses this factory, e.g. "MoreAsyncTask
        // #1", "MoreAsyncTask #2".
        return new Thread(r, MoreAsyncTask.class.getSimpleName() + " #"
                + threadNumber.getAndIncrement());
    }
}
