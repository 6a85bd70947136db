/*
 * Singleton that spreads thumbnail requests over a fixed pool of ThumbnailWorker objects. insert2
 * filters incoming items: it skips ids already in pendingIds, pushes progress at once for images
 * that already have a thumbnail path, and queues the rest on the least-loaded worker. pendingIds
 * holds ids whose thumbnails a worker has finished pushing and is guarded by synchronizing on the
 * map itself. Workers clear it when their queue runs empty or their thread ends. setContext must
 * be called before workers look up database rows.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.bean.MediaInfo;
import com.drarivik.ShouJiKongService.server.v2.PushMessages;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ThumbnailFactory2 {

    /**
     * Read only in the constructor, so changing it affects the pool only before the first
     * getInstance.
     */
    public static int workerCount = 1;

    private static ThumbnailFactory2 instance = null;
    /**
     * Used by workers for database lookups; it is null until setContext is called.
     */
    Context context = null;
    /**
     * Used as a set of ids; the stored value is always true.
     */
    private HashMap<Long, Boolean> pendingIds = new HashMap<Long, Boolean>();
    private ArrayList<ThumbnailWorker> workers;

    private ThumbnailFactory2() {
        workers = new ArrayList();
        for (int i = 0; i < workerCount; ++i) {
            ThumbnailWorker worker = new ThumbnailWorker(this, (byte) 0);
            worker.threadId = i;
            workers.add(worker);
        }
    }

    public static synchronized ThumbnailFactory2 getInstance() {
        if (instance == null) {
            instance = new ThumbnailFactory2();
        }
        return instance;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the first worker with an empty queue, otherwise the smallest queue, with ties going
     * to the earliest; e.g. sizes [3,1,1] give index 1. Sizes are read without the worker lock, so
     * the choice is approximate.
     */
    private ThumbnailWorker selectWorker() {
        int queueSize;
        int min = workers.get(0).getQueueSize();
        int index = 0;
        for (int i = 0; i < workers.size(); ++i) {
            queueSize = workers.get(i).getQueueSize();
            if (queueSize <= 0) {
                return workers.get(i);
            }
            if (queueSize >= min) {
                continue;
            }
            min = queueSize;
            index = i;
        }

        return workers.get(index);
    }

    private void clearWorkerQueues() {
        Iterator<ThumbnailWorker> iterator = workers.iterator();
        while (iterator.hasNext()) {
            ThumbnailWorker worker = iterator.next();
            if (worker == null) continue;
            worker.clearQueue();
        }
    }

    public final void addPending(long queueId) {
        synchronized (this.pendingIds) {
            this.pendingIds.put(queueId, true);
            LogUtils.Logger.debug("CThumbnailFactoryNew", "put  id:" + queueId);
        }
    }

    public final void clearPending() {
        synchronized (this.pendingIds) {
            this.pendingIds.clear();
            LogUtils.Logger.debug("CThumbnailFactoryNew", "clear upgent map__________________KKKKKKK!" );
        }
    }

    /**
     * Each MediaInfo in infos is handled independently; null and non-MediaInfo entries are
     * skipped, and requestAtTop puts queued items at the front of the chosen worker's queue.
     */
    public final <T extends BaseQueue> void insert2(Vector<BaseQueue> infos, boolean requestAtTop) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        ThumbnailWorker worker;
        for (BaseQueue bq : infos) {
            if (bq == null || !(bq instanceof MediaInfo)) {
                continue;
            }
            final MediaInfo info = (MediaInfo) bq;
            LogUtils.Logger.debug("CThumbnailFactoryNew", "ThumbnaiFactory Insert..... id:" + info.getId());
            synchronized (this.pendingIds) {
                // Ids already finished by a worker are not requested again until the set is
                // cleared.
                if (this.pendingIds.containsKey(info.getId())) {
                    continue;
                }
                // Items that already have a thumbnail path are never queued: images get a progress
                // push right away, and other media types are skipped silently.
                if (info.getThumb_path() != null && info.getThumb_path().length() > 0) {
                    try {
                        JSONObject jsonobj = new JSONObject();
                        JSONArray imageinfo_array = new JSONArray();
                        imageinfo_array.put(info.ToJson());
                        jsonobj.put("image_info_list", (Object) imageinfo_array);
                        if (bq instanceof ImageInfo) {
                            PushMessages.pushThumbnailProgress(jsonobj);
                            LogUtils.Logger.debug("CThumbnailFactoryNew", "CThumbnailFactoryNew insert() has in info id = " + info.getId());
                        }
                    } catch (Exception e) {
                        LogUtils.Logger.debug("CThumbnailFactoryNew", "CThumbnailFactoryNew insert() push thumbnail progress failed, id = " + info.getId() + " : " + e);
                    }
                    continue;
                }
                // Once more than 2000 ids are tracked, every worker queue and the set are dropped
                // to bound their size; the current item is still queued afterwards.
                if (this.pendingIds.size() > 2000) {
                    this.clearWorkerQueues();
                    this.pendingIds.clear();
                }
            }
            // The worker is chosen outside the pendingIds lock.
            worker = selectWorker();
            if (worker == null) {
                LogUtils.Logger.debug("CThumbnailFactoryNew", "CThumbnailFactoryNew insert() thread == null");
            } else {
                worker.requestThumbnail2(info, requestAtTop);
                LogUtils.Logger.debug("CThumbnailFactoryNew", "CThumbnailFactoryNew insert() request info id = " + info.getId() + " threadId = " +
                        worker.threadId);
            }
        }

    }

}
