/*
 * A dispatcher thread feeds a queue of media items to a thread pool, submitting one
 * SingleThumbnailTask every 100 ms; each task then takes its own item through pollNext. The pool
 * sizes are static fields read when run starts, so setMaxPoolSize only affects threads started
 * afterwards. The loop runs while the heartbeat sender is running and the queue is not empty. On
 * exit it clears the queue and the processed-id map under the write lock and shuts the pool down.
 * createThumbnail is a static helper that the tasks also call.
 */
package com.drarivik.export_jar.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.media.bean.MediaInfo;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.HeartbeatSender;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ThumbnailFactory2 extends Thread {
    
    private static int corePoolSize = 1;
    private static int maxPoolSize = 1;
    /**
     * Ids already sent; SingleThumbnailTask reads and writes it on a pool thread.
     */
    HashMap<Long, Boolean> processedIds = new HashMap<Long, Boolean>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private List<? super BaseQueue> pendingQueue = new LinkedList<>();
    private boolean paused = false;

    Context context = null;

    public ThumbnailFactory2(Context context) {
        this.context = context;
        setPriority(3);
    }
    
    public static void resetCorePoolSize() {
        corePoolSize = 1;
    }
    
    /**
     * The value must be at least corePoolSize (1), or the ThreadPoolExecutor constructor in run
     * throws IllegalArgumentException before the try is entered.
     */
    public static void setMaxPoolSize(int num) {
        maxPoolSize = num;
    }
    
    /**
     * Returns quietly on a null item or path, a missing file, a non-image item or a failed decode.
     * The thumbnail bitmap is recycled in the finally, so nothing is handed back;
     * SingleThumbnailTask rereads the database afterwards for the path.
     */
    public static <T extends MediaInfo> void createThumbnail(T mediaInfo) {
        if (mediaInfo == null||mediaInfo.getPath()==null) {
            return;
        }
        File file = new File(mediaInfo.getPath());
        if (!file.exists()){
            AppLog.Logger.info("ThumbnailFactory", "CreateThumbnail:Create thumbnail file no in " + mediaInfo.path);
            return;
        }
        Bitmap bp = null;
        try {
            if (mediaInfo instanceof ImageInfo) {
                Bitmap bitmap = BitmapDecoder.decodeSampled(mediaInfo.getPath(), 520);
                if (bitmap == null) {
                    AppLog.Logger.info("ThumbnailFactoryrun", "Decode bitmap failed path= " + mediaInfo.path);
                    return;
                }
                
                //耗时操作
                bp = BitmapDecoder.createThumbnailBitmap(bitmap, mediaInfo.getId(), 168);
                bitmap.recycle();
            }
            // Non-image items reach this point with bp still null and return.
            if (bp == null) {
                return;
            }
        } catch (Exception e) {
            AppLog.Logger.info("ThumbnailFactoryrun",
                    "CreateThumbnail:Create thumbnail failed id= " + mediaInfo.id + ", path= " + mediaInfo.path + " " + e.toString());
        } finally {
            if (bp != null) {
                bp.recycle();
            }
        }
    }
    
    /**
     * Package-private so each SingleThumbnailTask can take exactly one item from the shared queue
     * under the write lock.
     */
    final MediaInfo pollNext() {
        MediaInfo mediaInfo = null;

        final Lock wlock = this.lock.writeLock();
        wlock.lock();
        try {
            if (pendingQueue.size() > 0) {
                mediaInfo = (MediaInfo) pendingQueue.get(0);
                pendingQueue.remove(0);
            }
        } finally {
            wlock.unlock();
        }
        return mediaInfo;
    }

    public final <T extends BaseQueue> void enqueue(T queue) {
        if(queue==null){
            return;
        }
        AppLog.Logger.info("ThumbnailFactory", "ThumbnaiFactory Insert.....");
        final Lock wlock = this.lock.writeLock();
        wlock.lock();
        try {
            // Dropping the backlog also forgets which ids were sent, so dropped items can be sent
            // again if they are enqueued later.
            if (pendingQueue.size() > 2000) {
                pendingQueue.clear();
                this.processedIds.clear();
            }
            pendingQueue.add(queue);
        } finally {
            wlock.unlock();
        }

    }

    public final void run() {
        // At most 255 tasks can wait here; if the pool falls that far behind, execute throws
        // RejectedExecutionException, which the outer catch logs, ending run without the clearing
        // step.
        LinkedBlockingQueue<Runnable> acceptReqQueue = new LinkedBlockingQueue<>(255);
        // With a LinkedBlockingQueue, threads beyond corePoolSize start only once the 255-slot
        // queue is full; idle extra threads die after 20 seconds.
        ThreadPoolExecutor singleExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 20, TimeUnit.SECONDS,
                acceptReqQueue);

        try {
            while (HeartbeatSender.getInstance().isRunning()) {
                // An empty queue ends dispatching, although tasks submitted earlier may still be
                // running.
                if(this.pendingQueue.isEmpty()){
                    break;
                }
                if (!paused) {
                   
                    // One task is submitted per pass whether or not items remain for it; a task
                    // that finds the queue empty returns at once.
                    singleExecutor.execute(new SingleThumbnailTask(this));
                    Thread.sleep(100);
                } else {
                    Thread.sleep(300);
                }
            }
            // Tasks still queued in the pool after this point find an empty queue and do nothing.
            final Lock wlock = this.lock.writeLock();
            wlock.lock();
            try {
                this.processedIds.clear();
                this.pendingQueue.clear();
            } finally {
                wlock.unlock();
            }
        } catch (Exception e) {
            AppLog.Logger.info("ThumbnailFactory", e.toString());
        } finally {
            // shutdown lets tasks already accepted finish but rejects new ones.
            singleExecutor.shutdown();
        }
    }
}
