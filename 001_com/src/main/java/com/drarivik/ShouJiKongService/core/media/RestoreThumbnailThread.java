/*
 * Background thread that drains a private queue of media items and writes image thumbnails for
 * those with no thumbnail path, pausing 100 ms between items. It keeps going only while
 * SessionTracker reports no connection, ImageDB is initialized and the queue holds items. Once any
 * of these fails, the loop ends and run returns.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.graphics.Bitmap;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.bean.MediaInfo;
import com.drarivik.ShouJiKongService.core.data.ImageDB;
import com.drarivik.ShouJiKongService.server.v2.SessionTracker;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class RestoreThumbnailThread extends Thread{
	private List<? super BaseQueue> pendingQueue = new LinkedList<>();

	@Override
	public final void run() {

		try {
			// All three conditions are checked again before each item.
			while (!SessionTracker.getInstance().isConnected()&& ImageDB.getInstance().isInitialized()&&  !pendingQueue.isEmpty()) {
				try {
					MediaInfo info = takeNext();
					if(info==null){
						Thread.sleep(10);
						continue;
					}
					// Items without a bucket id are dropped without the 100 ms pause.
					if(info.getBucket_id() == null) {
						continue;
					}

					if(info.getThumb_path()==null&&info != null) {
						Bitmap bm = null;
						// A missing source file is logged and the item is dropped.
						if(!new File(info.getPath()).exists()) {
							LogUtils.Logger.debug("ThumbnailFactoryForRestore", "CreateThumbnail:Create thumbnail file no in "+info.path);
						} else {
							try {
								if(info instanceof ImageInfo) {
									Bitmap bmSource = ImageManager2.decodeSampledBitmap(info.getPath(), 520);
									if(bmSource==null) {
										LogUtils.Logger.debug("ThumbnailFactoryrun", "Decode bitmap failed path= "+info.path);
									} else {
										bm = ImageManager2.storeThumbnail(bmSource, info.getId(),
												168);
										// The decoded source is freed right after storing, and the
										// stored bitmap is freed in the finally below.
										bmSource.recycle();
									}
								}
							} catch (Exception e) {
								LogUtils.Logger.debug("ThumbnailFactoryrun",
										"CreateThumbnail:Create thumbnail failed id= "+info.id+", path= "+info.path+" "+e.toString());
							} finally {
								if(bm != null) {
									bm.recycle();
								}
							}
						}
					}
					
					// Any exception for an item, including an interrupt during these sleeps, is
					// swallowed by the inner catch, and the loop carries on.
					Thread.sleep(100);
				} catch (Exception ee) {
				}
			}

		} catch (Exception e) {
			LogUtils.Logger.debug("ThumbnailFactoryForRestore", e.toString());
		}
	}
	
	private MediaInfo takeNext() {
		MediaInfo mediaInfo = null;
		// This is synchronized on the thread object, so the head is read and removed as one step;
		// it returns null when the queue is empty.
		synchronized (this) {
			if (pendingQueue.size() > 0) {
				mediaInfo = (MediaInfo) pendingQueue.get(0);
				pendingQueue.remove(0);
			}
		}
		return mediaInfo;
	}
}
