/*
 * A background thread drains a queue of media items and, for each image that has no thumbnail
 * path, decodes the file and builds a thumbnail bitmap, then recycles both bitmaps. Producers call
 * enqueue from any thread, and run takes items one at a time through pollNext; both hold the same
 * write lock. The loop keeps going only while the session tracker reports no connection and the
 * image database flag is set. Finding the queue empty also ends the thread, so items enqueued
 * after that are not handled by this instance.
 */
package com.drarivik.export_jar.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.media.bean.MediaInfo;
import com.drarivik.export_jar.manager.SessionTracker;
import com.drarivik.export_jar.util2.AppLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class RestoreThumbnailFactory extends Thread{

    /**
     * Holds BaseQueue items, but pollNext casts each one to MediaInfo; an item of another type
     * throws there, and the inner catch in run logs it and moves on.
     */
    private List<? super BaseQueue> pendingQueue = new LinkedList<>();
    private Context context = null;
    private int restoreCount = 0;
    private String tag = null;
    /**
     * enqueue and pollNext both take the write lock, so adding and removing never overlap.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    
    public RestoreThumbnailFactory(Context context) {
        this.context = context;
        // Priority 3 is below Thread.NORM_PRIORITY (5), so thumbnail work yields to
        // normal-priority threads.
        setPriority(3);
    }
    
    /**
     * Removes and returns the head of the queue under the write lock, or null when the queue is
     * empty so the caller can wait and retry.
     */
    private MediaInfo pollNext() {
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
        AppLog.Logger.info("ThumbnailFactoryForRestore", "ThumbnaiFactory Insert.....");
        final Lock wlock = this.lock.writeLock();
        wlock.lock();
        try {
            // Once more than 2000 items are waiting, the whole backlog is dropped before the new
            // one is added; with 2001 queued, the next call leaves only the new item.
            if (pendingQueue.size() > 2000) {
                pendingQueue.clear();
            }
            pendingQueue.add(queue);
        } finally {
            wlock.unlock();
        }

    }
    
    
    public final void run(){
        try{
            while(!SessionTracker.getInstance().isConnected()){
                if(ImageDB.getInstance().getFlag()){
                    // An empty queue ends the thread instead of waiting for more work.
                    if(this.pendingQueue.isEmpty()){
                        break;
                    }else{
                        try{
                            MediaInfo mediaInfo = pollNext();                     
                            if (mediaInfo == null){
                                // A null poll pauses 10 ms and goes back to the loop checks.
                                Thread.sleep(10);
                                continue;
                            }

                            // Items without a bucket id are dropped, and continue skips the 100 ms
                            // pause below.
                            if(mediaInfo.getBucket_id()==null){
                                continue;
                            }
                            // Items that already have a thumbnail path are not processed, but they
                            // still reach the pause.
                            if (mediaInfo.getThumb_path() == null) {

                                if (mediaInfo != null) {
                                    Bitmap bp = null;
                                    File file = new File(mediaInfo.getPath());
                                    if (!file.exists()){
                                        AppLog.Logger.info("ThumbnailFactoryForRestore", "CreateThumbnail:Create thumbnail file no in " + mediaInfo.path);
                                    }else{
                                        try {
                                            // Only images are decoded; other media types pass
                                            // through with nothing done.
                                            if (mediaInfo instanceof ImageInfo) {
                                                Bitmap bitmap = BitmapDecoder.decodeSampled(mediaInfo.getPath(), 520);
                                                if (bitmap == null) {
                                                    AppLog.Logger.info("ThumbnailFactoryrun",
                                                            "Decode bitmap failed path= " + mediaInfo.path);
                                                } else {
                                                    //耗时操作
                                                    bp = BitmapDecoder.createThumbnailBitmap(bitmap, mediaInfo.getId(), 168);
                                                    // The full-size decode is freed as soon as the
                                                    // thumbnail exists, and the finally frees the
                                                    // thumbnail too, so no bitmap outlives the
                                                    // iteration.
                                                    bitmap.recycle();
                                                }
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
                                }
                            }
                            // Throttles the loop to at most one item per 100 ms.
                            Thread.sleep(100);
                        }catch(InterruptedException e){
                            // Restores the interrupt flag so it stays visible, then leaves the
                            // loop.
                            Thread.currentThread().interrupt();
                            break;
                        }catch(Exception e){
                            // Any other failure on one item is logged and the loop continues with
                            // the next.
                            AppLog.Logger.info("ThumbnailFactoryForRestore", e.toString());
                        }
                    }
                }else{
                    break;
                }
            }
        }catch(Exception e){
            // Catches failures from the loop checks themselves, which end the thread.
            AppLog.Logger.info("ThumbnailFactoryForRestore", e.toString());   
        }
    }
}
