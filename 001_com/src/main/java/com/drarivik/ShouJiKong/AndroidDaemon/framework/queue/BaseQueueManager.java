/*
 * Keeps a FIFO of AppDownloadManager items and one QueueThread that drains it, calling handleItem
 * per item and onQueueEmpty when the queue runs dry. The queue list is also the lock shared with
 * QueueThread. Enqueue methods add under that lock and then start a new worker if none is taking
 * items.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.queue;

import android.content.Context;

import java.util.Collection;
import java.util.LinkedList;

public abstract class BaseQueueManager {

	protected LinkedList<AppDownloadManager> queue = new LinkedList<AppDownloadManager>();

	public BaseQueueManager() {
	}

	public void enqueueAll(Collection<AppDownloadManager> items, Context context) {
		synchronized (queue) {
			for (AppDownloadManager item : items) {
				addItem(item);
			}
		}
		ensureThread(context);
	}

	public void enqueue(AppDownloadManager item, Context context) {
		synchronized (queue) {
			addItem(item);
		}
		ensureThread(context);
	}

	protected int size() {
		return queue.size();
	}

	public boolean handleItem(Object item, Context context) {
		return false;
	}

	public void onQueueEmpty() {

	}

	private void addItem(AppDownloadManager item) {
		if (item != null) {
			queue.add(item);
		}
	}

	/**
	 * Returns the head item, or null when the queue is empty. Callers must hold the queue lock, as
	 * QueueThread does.
	 */
	AppDownloadManager pollItem() {
		AppDownloadManager result = null;

		if (queue.size() > 0) {
			result = queue.get(0);
			queue.remove(0);
		}

		return result;
	}

	private QueueThread worker = null;

	/**
	 * Replaces a worker that has finished or stopped taking items. This runs outside the queue lock.
	 */
	private void ensureThread(Context context) {
		// A worker that found the queue empty has running set to false, so the next enqueue starts
		// a new thread.
		if (worker == null || !worker.isAlive() || !worker.running) {
			worker = new QueueThread(this, context);
			worker.running = true;
			worker.start();
		}
	}

	public void clear() {
		synchronized (queue) {
			queue.clear();
		}
		if (worker != null) {
			// The worker is not interrupted. It finishes its current item and exits at its next
			// loop check.
			worker.running = false;
		}
	}
}
