package com.drarivik.ShouJiKong.AndroidDaemon.framework.queue;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * Handles one item per pass. When the queue is empty it calls onQueueEmpty and stops unless an item
 * came in meanwhile; otherwise it waits 100 ms before the next item.
 */
class QueueThread extends Thread {

	final BaseQueueManager owner;
	public boolean running = false;
	public Context context = null;

	public QueueThread(BaseQueueManager owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		Logger.info("QueueThread", "QueueThread run!");
		while (running) {
			AppDownloadManager update = null;
			synchronized (owner.queue) {
				update = owner.pollItem();
			}
			if (update != null) {
				// handleItem runs outside the lock, so producers are not blocked while an item is
				// processed.
				owner.handleItem(update, context);
			}

			int size = 0;
			synchronized (owner.queue) {
				size = owner.size();
			}
			if (size == 0) {
				Logger.info("QueueThread", "QueueThread QUERY finish!");
				owner.onQueueEmpty();
				synchronized (owner.queue) {
					running = running && owner.size() > 0;
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Logger.logException("BaseQueueManager", e);
				}
			}
		}

		Logger.info("QueueThread", "QueueThread over!");
	}
}
