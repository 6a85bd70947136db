/*
 * Singleton that deletes a batch of media items through the queue manager it extends. startDelete
 * records the items and enqueues them, and doAction2 handles one item at a time: it moves the file
 * to the recycle bin, deletes the thumbnail file and the media-store row, and on success records
 * the id and sends the remaining count over the socket. onQueueEmpty hands the collected ids to
 * the registered DeleteCallback. onProgress and onFailure both drop whatever is still queued.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.callback.StatusListener;
import com.drarivik.ShouJiKongService.callback.UpdateListener;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.bean.MediaInfo;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.data.ImageDB;
import com.drarivik.ShouJiKongService.core.data.VideoDB;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaDeleter extends BaseQueueManager implements StatusListener, UpdateListener {
    private static MediaDeleter instance;
    /**
     * Ids of items whose file move and row delete both succeeded; this same Vector is passed to
     * the callback.
     */
    private Vector<String> deletedIds;
    /**
     * Every item passed to startDelete; its size minus deletedIds' size gives the "remain" count
     * sent after each deletion.
     */
    private ArrayList<BaseQueue> pendingItems;
    private DeleteCallback callback;

    private MediaDeleter() {
        this.deletedIds = new Vector<String>();
        this.pendingItems = new ArrayList<BaseQueue>();
        this.callback = null;
    }

    public final void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public static synchronized MediaDeleter getInstance() {
        if (instance == null) {
            instance = new MediaDeleter();
        }
        return instance;
    }

    //删除多个多媒体
    public final void startDelete(ArrayList<BaseQueue> pendingItems, Context context) {
        // Items are added to pendingItems before they are enqueued, so the remain count already
        // includes the whole batch when the first item is processed.
        LogUtils.Logger.info("ImageAdapter", "startDelMedia ......");
        this.pendingItems.addAll(pendingItems);
        super.enqueueAll(pendingItems, context);
    }

    /**
     * An item counts as deleted only when moveToRecycleBin returns 0 and the media-store delete
     * removes exactly one row; any other result returns false without recording the id.
     */
    @Override
    public final boolean doAction2(Object item, Context context) {
        boolean success = false;
        MediaInfo mediaInfo = (MediaInfo) item;
        long id = mediaInfo.getId();
        String path = mediaInfo.getPath();
        String thumbpath = mediaInfo.getThumb_path();
        int delFile = -1;
        int delOther = 0;
        if (mediaInfo != null) {
            LogUtils.Logger.error("ImageAdapter", "doAction  PATH:" + path + " THUMBPATH:" + thumbpath + "  ID:" + id);
            delFile = RecycleBinManager.getInstance().moveToRecycleBin(path);
            if (!(thumbpath == null)) {
                RecycleBinManager.getInstance().deleteFile(mediaInfo.getThumb_path());
            }

            // Images and videos use their own content URIs; for any other MediaInfo subtype
            // delOther stays 0, so the item fails.
            if (mediaInfo instanceof ImageInfo) {
                final int Rows = MediaUtil.deleteMedia(context, ImageDB.EXTERNAL_CONTENT_URI, id);
                delOther = Rows;
            } else {
                if (mediaInfo instanceof VideoInfo) {
                    final int Rows = MediaUtil.deleteMedia(context, VideoDB.externalContentUri, id);
                    delOther = Rows;
                }
            }

            LogUtils.Logger.info("ImageAdapter", "doaction PATH:" + path + "i:" + delOther);
        }
        // Example: with 5 pending items and this id making 3 deleted, remain is sent as 2.
        if (delFile == 0 && delOther == 1) {
            this.deletedIds.add(String.valueOf(id));
            JSONObject mdata = new JSONObject();
            try {
                mdata.put("remain", this.pendingItems.size() - this.deletedIds.size());
            } catch (JSONException e) {
                LogUtils.Logger.debug("ImageAdapter", e.toString());
            }
            LogUtils.Logger.info("ImageAdapter", "doaction remain:" + mdata.toString());
            // The message code sent depends on whether the item is an image or a video.
            if (mediaInfo instanceof ImageInfo) {
                SocketUtils.sendString(24594,
                        mdata.toString());
            } else if (mediaInfo instanceof VideoInfo) {
                SocketUtils.sendString(24644,
                        mdata.toString());
            }
            success = true;
        }
        return success;
    }

    /**
     * Reports finished=true with all collected ids; when no callback is set, pendingItems is not
     * cleared.
     */
    @Override
    public final void onQueueEmpty() {
        LogUtils.Logger.info("ImageAdapter", "doFinish ......");
        if (this.callback != null) {
            this.callback.onResult(this.deletedIds, true);
            this.pendingItems.clear();
        }
    }

    /**
     * onProgress and onFailure both clear the queue, while onSuccess does nothing.
     */
    @Override
    public final void onProgress() {
        this.clearQueue();
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure() {
        this.clearQueue();
    }
}
