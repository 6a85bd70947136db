/*
 * Background thread that drains a queue of image ids. For each id it asks the owning BitmapDecoder
 * for the image's info, creates a thumbnail when none exists yet, and sends the info with code
 * 24578. enqueue and takeNextId share the list under the same write lock. The thread ends as soon
 * as it finds the queue empty, so ids queued after that are not handled by it.
 */
package com.drarivik.export_jar.media;

import com.drarivik.export_jar.util2.AppLog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class ThumbnailWorker extends Thread {

	private List<Long> pendingIds = new LinkedList<Long>();

	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	final BitmapDecoder owner;

	private ThumbnailWorker(BitmapDecoder owner) {
		super();
		this.owner = owner;
	}

	ThumbnailWorker(BitmapDecoder owner, byte unused) {
		this(owner);
	}

	/**
	 * Removes and returns the oldest id, or -1 when the queue is empty. Because -1 means empty, an
	 * id of -1 cannot be queued usefully.
	 */
	private final long takeNextId() {
		long id = -1;
		Lock write = lock.writeLock();
		write.lock();
		try {
			if (pendingIds.size() > 0) {
				id = pendingIds.get(0);
				pendingIds.remove(0);
			}
		} finally {
			write.unlock();
		}
		return id;
	}

	public final void enqueue(long id) {
		Lock write = lock.writeLock();
		write.lock();
		try {
			// Above 2000 waiting ids, the whole backlog is dropped before the new id is added, so
			// only the newest request survives.
			if (pendingIds.size() > 2000) {
				pendingIds.clear();
			}
			pendingIds.add(id);
		} finally {
			write.unlock();
		}
	}

	@Override
	public final void run() {
		try {
			setPriority(Thread.MIN_PRIORITY + 2);
			while (true) {
				long imageId = takeNextId();
				if (imageId != -1) {
					try {
						ImageInfo2 info = owner.queryImageInfo(imageId);
						if (info != null) {
							if (info.thumbnailPath == null) {
								BitmapDecoder.createThumbnail(info);
								info.thumbnailPath = BitmapDecoder
										.getThumbnailPath(imageId);
							}
							// If thumbnail creation left no file, the original image path is sent
							// in its place.
							if (info.thumbnailPath == null)
								info.thumbnailPath = info.filePath;
							AppLog.Logger.error("ThumbnailFactoryrun",
									"ThumbnailGenerator run _SendSingleImageInfo:"
											+ info.imageId);
							BitmapDecoder.sendImageInfo(24578, info);
							sleep(1);
						}
					} catch (InterruptedException e) {
						break;
					} catch (Exception e) {
						AppLog.Logger.error("ThumbnailFactoryrun",
								"ThumbnailGenerator run failed:" + imageId + " " + e);
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			
		}
	}
}
