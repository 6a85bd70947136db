package com.drarivik.ShouJiKongService.server.v2.stub.image;

import com.drarivik.common.utils.log.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Worker thread for handling any thumbnail create/fetch task. */
final class ThumbnailWorker extends Thread {
	private static final int CMD_GET_THUMBNAIL = 24578;

	final ImageManager2 server;
	private List<Long> pendingIds = new LinkedList<Long>();

	/**
	 * Guards pendingIds and the isAlive check in start3.
	 */
	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	ThumbnailWorker(ImageManager2 server2) {
		super();
		this.server = server2;
	}

	@Override
	public final void run() {
		long id = -1;
		ImageInfo2 it = null;

		try {
			setPriority(3);
			while (true) {
				id = dequeue();
				if (id == -1) {
					break;
				}
				try {
				it = server.findImageById(id);
				if (it != null) {
					if (it.thumbnailPath == null) {
						ImageManager2.createThumbnail(it);
						it.thumbnailPath = ImageManager2.getThumbnailPath(id);
					}
					if (it.thumbnailPath == null) {
						it.thumbnailPath = it.filePath;
					}
					Logger.debug("ThumbnailFactoryrun", "ThumbnailGenerator run _SendSingleImageInfo:" + it.id);
					ImageManager2.sendSingleImageInfo(CMD_GET_THUMBNAIL, it);
					Thread.sleep(1);

				}
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					Logger.debug("ThumbnailFactoryrun", "ThumbnailGenerator run failed for id:" + id + " " + e);
				}
			}
		} catch (Exception e) {
		}
	}

	public final void enqueue(long id) {
		final Lock wlock = lock.writeLock();
		wlock.lock();
		try {
			// Bounds the queue. When it holds 2001 ids, all of them are dropped and only the new
			// id remains.
			if (pendingIds.size() > 2000) {
				pendingIds.clear();
			}
			pendingIds.add(id);
		} finally {
			wlock.unlock();
		}
	}

	public final void start3() {
		final Lock wlock = lock.writeLock();
		wlock.lock();
		try {
			if (!isAlive())
				start();
		} finally {
			wlock.unlock();
		}
	}

	/**
	 * Removes ids in FIFO order. It returns -1 when the queue is empty.
	 */
	private long dequeue() {
		final Lock wlock = lock.writeLock();
		wlock.lock();
		try {
			long id = -1;
			if (pendingIds.size() > 0) {
				id = pendingIds.get(0);
				pendingIds.remove(0);
			}
			return id;
		} finally {
			wlock.unlock();
		}
	}

}
