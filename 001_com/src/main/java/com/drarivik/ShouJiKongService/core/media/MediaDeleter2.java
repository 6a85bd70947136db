/*
 * A lazily created singleton that deletes a batch of image and video items through the inherited
 * queue manager. startDelMedia records the batch in pendingItems and enqueues it. doAction2
 * handles one MediaInfo: it moves the file to the recycle bin, deletes the thumbnail and removes
 * the row from the image or video store. Ids of successful deletions collect in removedIds and go
 * to the listener once the queue is empty. The progress and failure callbacks both clear the
 * inherited queue.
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
import com.drarivik.ShouJiKongService.server.v2.PushHub;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaDeleter2 extends BaseQueueManager implements StatusListener, UpdateListener{
	private static MediaDeleter2 instance;
	/**
	 * Ids, as strings, of items whose move and store deletion both succeeded. The listener is
	 * given this same Vector.
	 */
	private Vector<String> removedIds;
	/**
	 * Every item queued so far. It is cleared only in onQueueEmpty when a listener is set, and
	 * with removedIds it gives the remaining count.
	 */
	private ArrayList<BaseQueue> pendingItems;
	private MediaDeleteListener listener;

	private MediaDeleter2() {
		this.removedIds = new Vector<String>();
		this.pendingItems = new ArrayList<BaseQueue>();
		listener = null;
	}

	public final void setListener(final MediaDeleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Synchronized, so that concurrent first calls create only one instance.
	 */
	public static synchronized MediaDeleter2 getInstance() {
		if (MediaDeleter2.instance == null) {
			MediaDeleter2.instance = new MediaDeleter2();
		}
		return MediaDeleter2.instance;
	}

	public final void startDelMedia(ArrayList<BaseQueue> deleteMedias, Context context) {
		Logger.info("ImageAdapter", "startDelMedia ......");
		pendingItems.addAll(deleteMedias);
		super.enqueueAll(deleteMedias, context);
	}

	@Override
	public final boolean doAction2(final Object obj, final Context context) {
		
		int oldRemove = -1;
		int i = 0;
		
		final MediaInfo media = (MediaInfo) obj;
		final long id = media.getId();
		final String path = media.getPath();
		String thumbPath = media.getThumb_path();

		if ( media != null) {
			Logger.error("ImageAdapter",
					"doAction  PATH:" + path + " THUMBPATH:" + thumbPath + "  ID:" + id);
			
			RecycleBinManager.getInstance();
			oldRemove = RecycleBinManager.moveToRecycleBin(path);
			
			if (thumbPath != null) {
				RecycleBinManager.getInstance().deleteFile(media.getThumb_path());
			}

			if (media instanceof ImageInfo) {
				i = MediaUtil.deleteMedia(context, ImageDB.EXTERNAL_CONTENT_URI, id);

				
			} else if (media instanceof VideoInfo) {
				i = MediaUtil.deleteMedia(context, VideoDB.externalContentUri, id);
			}
			
			
			Logger.info("ImageAdapter",
					"doaction PATH:" + path + "i:" + i);
		}

		// An item counts as removed only when moveToRecycleBin returned 0 and deleteMedia returned
		// 1. In any other case nothing is recorded and the method returns false.
		if(oldRemove == 0 && i == 1){
			this.removedIds.add(String.valueOf(id));
			// For example, 5 pending and 2 removed give remain 3. This is pushed with code 2049
			// for images only.
			final int remain = pendingItems.size() - removedIds.size();
			final JSONObject body = new JSONObject();
			try {
				body.put("remain", Integer.valueOf(remain));
			} catch (JSONException e3) {
				Logger.debug("ImageAdapter", e3.toString());
			}
			Logger.info("ImageAdapter", "doaction remain:"+body.toString());
			if (media instanceof ImageInfo) {
				PushHub.getInstance().pushMessage((short) 2049, body);
			}
			return true;
		}
		
		return false;
	}

	@Override
	public final void onQueueEmpty() {
		Logger.info("ImageAdapter", "doFinish ......");
		if (this.listener != null) {
			// removedIds is handed over without being cleared. pendingItems is cleared only when a
			// listener exists.
			this.listener.onFinished(this.removedIds, true);
			this.pendingItems.clear();
		}
	}

	@Override
	public final void onProgress() {
		super.clearQueue();	
	}

	@Override
	public final void onSuccess() {

	}

	@Override
	public final void onFailure() {
		super.clearQueue();
		
	}
}
