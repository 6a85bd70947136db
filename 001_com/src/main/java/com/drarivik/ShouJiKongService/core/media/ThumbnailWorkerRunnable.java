/*
 * Worker thread loop: while the worker is running and the session is connected, it takes the front
 * item under the lock, waiting on notEmpty while the queue is empty. It processes the item outside
 * the lock and adds the id to the factory's pending set on success. On exit it clears the pending
 * set and queue and resets running, so the next request starts a new thread.
 */
package com.drarivik.ShouJiKongService.core.media;

import com.drarivik.ShouJiKongService.core.bean.MediaInfo;
import com.drarivik.ShouJiKongService.server.v2.SessionTracker;
import com.drarivik.common.utils.LogUtils;

final class ThumbnailWorkerRunnable implements Runnable {
    final ThumbnailWorker worker;

    private ThumbnailWorkerRunnable(ThumbnailWorker worker) {
        this.worker = worker;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    ThumbnailWorkerRunnable(ThumbnailWorker worker, byte b) {
        this(worker);
    }

    @Override
    public final void run() {
        try {
            // The connection is checked only between items, so a thread blocked in await notices a
            // disconnect only after it is signalled.
            while (worker.running && SessionTracker.getInstance().isConnected()) {
                worker.lock.lock();
                MediaInfo data = null;
                try {
                    if (worker.queue.size() <= 0) {
                        // When the queue drains, the pending set is cleared before waiting, so the
                        // same ids can be requested and pushed again.
                        worker.factory.clearPending();

                        // await releases the lock while waiting and reacquires it before
                        // returning; the size check below handles a wake-up with nothing queued.
                        worker.notEmpty.await();
                    }
                    if (worker.queue.size() > 0) {
                        data = worker.queue.get(0);
                        worker.queue.remove(0);
                        LogUtils.Logger.debug("CThumbnailFactoryNew", "get(0) remove(0) threadId = " + worker.threadId);
                    }
                    // The lock is released before the thumbnail work so new requests can enqueue
                    // in the meantime.
                    worker.lock.unlock();
                    if (data != null) {
                        LogUtils.Logger.debug("CThumbnailFactoryNew", "run id:" + data.getId() + " threadId = " + worker.threadId);
                        if (worker.createSingleThumbnail2(data)) {
                            worker.factory.addPending(data.getId());
                        }
                    } else {
                        LogUtils.Logger.debug("CThumbnailFactoryNew", "run id info == null threadId = " + worker.threadId);
                    }
                    // 50 ms pause between items.
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    // await reacquires the lock before throwing InterruptedException, so it is
                    // released here.
                    worker.lock.unlock();
                }
            }
        } finally {
            LogUtils.Logger.debug("CThumbnailFactoryNew", "runThread over threadID = " + worker.threadId);
            worker.factory.clearPending();
            worker.clearQueue();
            // Cleared last, so startThread refuses a new thread until this cleanup has finished.
            worker.running = false;
        }
    }
}
