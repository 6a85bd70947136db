/*
 * Runs one thumbnail worker: a queue of MediaInfo guarded by lock, a notEmpty condition and a
 * thread running ThumbnailWorkerRunnable that the first request starts. requestThumbnail2 adds
 * items to the front or back and signals the thread. The runnable takes items from the front and
 * calls createSingleThumbnail2. For items without a thumbnail path, that method decodes and stores
 * an image thumbnail and re-reads the row from the image or video database to get its thumbnail
 * path. It then pushes a progress message for images. The running flag is shared with the
 * runnable, which clears it on exit so a later request starts a new thread.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.graphics.Bitmap;

import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.bean.MediaInfo;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.data.ImageDB;
import com.drarivik.ShouJiKongService.core.data.VideoDB;
import com.drarivik.ShouJiKongService.core.data.VideoDataHandler;
import com.drarivik.ShouJiKongService.server.v2.PushMessages;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

final class ThumbnailWorker {
    /**
     * Supplies the context for database lookups and the pending-id set used by the runnable.
     */
    final ThumbnailFactory2 factory;
    public int threadId;
    /**
     * Changed under lock, but getQueueSize reads its size without taking the lock.
     */
    Vector<MediaInfo> queue;
    Lock lock;
    /**
     * Signalled by requests and clearQueue, and awaited by the runnable while the queue is empty.
     */
    final Condition notEmpty;
    private Thread thread;
    /**
     * Set true by startThread and false only in the runnable's finally block; the runnable loops
     * while it is true.
     */
    boolean running;

    private ThumbnailWorker(ThumbnailFactory2 factory) {
        this.factory = factory;
        this.threadId = 0;
        this.queue = new Vector<MediaInfo>();
        this.lock = new ReentrantLock();
        this.notEmpty = this.lock.newCondition();
        this.thread = null;
        this.running = false;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    ThumbnailWorker(ThumbnailFactory2 factory, byte b) {
        this(factory);
    }

    /**
     * Synchronized on the worker so two requests cannot start two threads; no thread is started
     * while running is set or the previous thread is still alive.
     */
    private synchronized void startThread() {
        if (this.running || (this.thread != null && this.thread.isAlive())) {
            LogUtils.Logger.debug("CThumbnailFactoryNew", "STart() return");
            return;
        }
        this.running = true;
        this.thread = new Thread(new ThumbnailWorkerRunnable(this, (byte) 0));
        this.thread.start();
        LogUtils.Logger.debug("CThumbnailFactoryNew", "new ThreadFun()");
    }

    /**
     * The signal wakes a waiting runnable, which finds the queue empty, logs, and waits again.
     */
    public final void clearQueue() {
        this.lock.lock();
        this.queue.clear();
        this.notEmpty.signal();
        this.lock.unlock();
    }

    public final int getQueueSize() {
        return this.queue.size();
    }

    /**
     * With requestAtTop the item goes to index 0, so it is processed next, ahead of older
     * requests.
     */
    public final void requestThumbnail2(MediaInfo mediainfo, boolean requestAtTop) {
        if (mediainfo == null) {
            LogUtils.Logger.error("CThumbnailFactoryNew", "CThumbnailFactoryNew requestThumbnail() info == null");
            return;
        }
        // The thread is started before the item is enqueued; the signal is skipped if running is
        // false.
        this.startThread();
        this.lock.lock();
        if (requestAtTop) {
            LogUtils.Logger.error("CThumbnailFactoryNew", "CThumbnailFactoryNew requestThumbnail() add 0");
            this.queue.add(0, mediainfo);
        } else {
            LogUtils.Logger.error("CThumbnailFactoryNew", "CThumbnailFactoryNew requestThumbnail() add ");
            this.queue.add(mediainfo);
        }
        if (this.running) {
            this.notEmpty.signal();
        }
        this.lock.unlock();
    }

    /**
     * Returns true only when a progress message for an image was pushed; it is false for null
     * input, a null bucket id, videos or any exception.
     */
    final boolean createSingleThumbnail2(MediaInfo mediainfo) {
        if (mediainfo == null) {
            LogUtils.Logger.error("CThumbnailFactoryNew", "CThumbnailFactoryNew createSingleThumbnail() info == null threadId = " + this.threadId);
            return false;
        }
        if (mediainfo.getBucket_id() == null) {
            LogUtils.Logger.error("CThumbnailFactoryNew", "CThumbnailFactoryNew createSingleThumbnail() bucketid == null threadId = " + this.threadId);
            return false;
        }

        // Only items without a thumbnail path go through generation and the database refresh.
        if (mediainfo.getThumb_path() == null) {
            LogUtils.Logger.debug("CThumbnailFactoryNew", "createThumbnail()  id:" + mediainfo.getId() + " threadId " + this.threadId);
            if (mediainfo != null && mediainfo.getPath() != null) {
                if (!new File(mediainfo.getPath()).exists()) {
                    LogUtils.Logger.debug("CThumbnailFactoryNew", "CreateThumbnail:Create thumbnail file no in " + mediainfo.path);
                } else {
                    Bitmap bitmap = null;
                    Bitmap thumbnail = null;
                    try {
                        // only images get a decoded thumbnail here
                        if (mediainfo instanceof ImageInfo) {
                            // Both the decoded bitmap and the stored thumbnail are recycled in
                            // finally, whether or not storing succeeded.
                            bitmap = ImageManager2.decodeSampledBitmap(mediainfo.getPath(), 520);
                            if (bitmap != null) {
                                thumbnail = ImageManager2.storeThumbnail(bitmap, mediainfo.getId(), 168);
                            } else {
                                LogUtils.Logger.debug("ThumbnailFactoryrun", "Decode bitmap failed path= " + mediainfo.path);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.Logger.error("ThumbnailFactoryrun", "CreateThumbnail:Create thumbnail failed id= " + mediainfo.id + ", path= " + mediainfo.path + " " + e.toString());
                    } finally {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        if (thumbnail != null) {
                            thumbnail.recycle();
                        }
                    }
                }
            }
            // The item is replaced by its fresh database row with the id-based thumbnail path,
            // even when decoding failed or the file was missing; videos get this refresh but no
            // decoding.
            if (mediainfo instanceof ImageInfo) {
                MediaInfo storedInfo = ImageDB.getInstance().getImageInfoById(mediainfo.getId(), this.factory.context);
                if (storedInfo != null) {
                    storedInfo.setThumb_path(ImageManager2.getThumbnailPath(storedInfo.getId()));
                    mediainfo = storedInfo;
                }
            } else if (mediainfo instanceof VideoInfo) {
                MediaInfo storedInfo = VideoDB.getInstance().getVideoInfoById(mediainfo.getId(), this.factory.context);
                if (storedInfo != null) {
                    storedInfo.setThumb_path(VideoDataHandler.getThumbnailPath(storedInfo.getId()));
                    mediainfo = storedInfo;
                }
            }
        }

        // If the path is still null, the original file path is used so the pushed JSON carries a
        // usable path.
        if (mediainfo.getThumb_path() == null) {
            mediainfo.setThumb_path(mediainfo.getPath());
        }
        boolean createsuccess = false;
        try {
            JSONObject jsonobj = new JSONObject();
            JSONArray imageinfo_array = new JSONArray();
            imageinfo_array.put(mediainfo.ToJson());
            jsonobj.put("image_info_list", (Object) imageinfo_array);
            if (mediainfo instanceof ImageInfo) {
                PushMessages.pushThumbnailProgress(jsonobj);
                LogUtils.Logger.debug("CThumbnailFactoryNew", "createSingleThumbnail() push  id:" + mediainfo.getId() + " threadId " + this.threadId);
                createsuccess = true;
            } else {
                LogUtils.Logger.error("CThumbnailFactoryNew", "CThumbnailFactoryNew createSingleThumbnail() info is not image threadID = " + this.threadId);
                createsuccess = false;
            }
            // Short pause after each item; an interrupt here is caught by the general catch below.
            Thread.sleep(10L);
        } catch (Exception error) {
            LogUtils.Logger.error("CThumbnailFactoryNew", "CThumbnailFactoryNew createSingleThumbnail() err = " + error.getLocalizedMessage() + " threadID = " + this.threadId);
        }
        return createsuccess;
    }
}
