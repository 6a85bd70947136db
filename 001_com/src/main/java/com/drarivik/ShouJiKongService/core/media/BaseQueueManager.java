/*
 * Provides a FIFO task queue drained by one background QueueThread at a time. enqueue and
 * enqueueAll add tasks under the queue's own monitor, which the worker also locks, and then make
 * sure a worker is running. The worker passes each task to doAction2, which subclasses override,
 * and calls onQueueEmpty when the queue runs dry. clearQueue empties the queue and asks the worker
 * to stop.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BaseQueueManager {
    private QueueThread worker = null;

    protected LinkedList<BaseQueue> queue = new LinkedList<BaseQueue>();

    /**
     * All tasks are added under a single lock so the worker cannot start on a partial batch. The
     * worker is started once, after the loop.
     */
    public final void enqueueAll(ArrayList<BaseQueue> task, Context context) {
        synchronized (queue) {
            for (BaseQueue iterator : task) {
                addToQueue(iterator);
            }
        }

        startWorker(context);
    }

    public void enqueue(BaseQueue task, Context context) {
        synchronized (queue) {
            addToQueue(task);
        }

        startWorker(context);
    }

    protected final int getQueueSize() {
        return queue.size();
    }

    public boolean doAction2(Object action, Context context) {
        return false;
    }

    public void onQueueEmpty() {
    }

    /**
     * Null tasks are skipped silently, so the queue never holds null.
     */
    private void addToQueue(BaseQueue task) {
        if (task != null) {
            queue.add(task);
        }
    }

    /**
     * A new thread replaces the old one if none exists, if it has finished, or if its running flag
     * was cleared, for example by clearQueue or by the worker finding the queue empty.
     */
    private void startWorker(Context context) {
        if (worker == null || ! worker.isAlive() || ! worker.running) {
            worker = new QueueThread(this, context);
            worker.running = true;
            worker.start();
        }
    }

    public final void clearQueue() {
        synchronized (queue) {
            queue.clear();
        }
        // Clearing the flag only ends the loop after the task in progress, if any, has finished.
        if (worker != null) {
            worker.running = false;
        }
    }
}
