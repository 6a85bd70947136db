/*
 * Creates threads through the JDK default factory and renames each one as the prefix, a colon and
 * a per-factory number starting at 0, giving names such as pool:0 and pool:1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private ThreadFactory defaultFactory;
    private final String threadNamePrefix;
    private int counter;

    public NamedThreadFactory(String threadNamePrefix) {
        this.defaultFactory = Executors.defaultThreadFactory();
        this.counter = 0;
        this.threadNamePrefix = threadNamePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = defaultFactory.newThread(r);
        t.setName(nextThreadName());
        return t;
    }

    /**
     * Synchronized so concurrent newThread calls never share a number; the post-increment hands
     * out the old value.
     */
    synchronized String nextThreadName() {
        return threadNamePrefix + ":" + counter++;
    }
}
