/*
 * Rebuilds MediaSource's preview and album caches and, when a listener is set, posts the camera
 * time albums and then the folder albums as messages 1 and 2. The whole run holds the
 * ImageProcessor monitor, so rebuilds never overlap each other, CheckMediaExistThread's list swap,
 * UpdateTimeAlbumThread or LoadThumbnailThread's read. It ends by starting CheckMediaExistThread
 * once per rebuilt preview list.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.os.Message;

import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.common.utils.log.Logger;

import java.util.List;

class QueryAlbumsThread extends Thread {

    final ImageProcessor imageProcessor;

    /**
     * Set from the constructor's second flag, which is asyncQueryAlbums' changeDb; true forces the
     * preview list to be rebuilt.
     */
    final boolean updateAllMedias;

    /**
     * Set from the constructor's first flag, which asyncQueryAlbums fills with resetCreateDate; it
     * is passed to clearTempCache.
     */
    final boolean clearCheckInfo;

    QueryAlbumsThread(ImageProcessor imageprocessor,
            boolean flag,
            boolean flag1) {
        super();
        imageProcessor = imageprocessor;
        clearCheckInfo = flag;
        updateAllMedias = flag1;
    }

    public void run() {
        synchronized (imageProcessor) {
            Logger.debug(
                    "ImageProcessor",
                    "asyncQueryAlbums enter");
            MediaSource.getInstance(imageProcessor.mContext).clearTempCache(clearCheckInfo);
            if (updateAllMedias) {
                MediaSource.getInstance(imageProcessor.mContext).updateAllPreviewAbleMedias(
                        false);
                // A rebuilt list has not been checked yet, so clearing this lets the end of run
                // start a new check.
                imageProcessor.mCheckMediaExist = false;
            }

            List allPreviewMedias = MediaSource.getInstance(imageProcessor.mContext)
                    .getAllPreviewMedias();
            // A null list means none has been built yet; it is built with true, and the new list
            // is again unchecked.
            if (allPreviewMedias == null) {
                MediaSource.getInstance(imageProcessor.mContext)
                        .updateAllPreviewAbleMedias(
                                true);
                allPreviewMedias = MediaSource.getInstance(imageProcessor.mContext)
                        .getAllPreviewMedias();
                imageProcessor.mCheckMediaExist = false;
            }

            OnImageQueryResultListener ls = null;
            synchronized (imageProcessor.mLock) {
                ls = imageProcessor.mOnImageQueryResultListener;
            }

            // Without a listener no albums are built or posted, but the existence check below
            // still starts.
            if (ls != null) {

                List cameraList = ImageProvider.queryImageAndVideoInCameraAlbum(imageProcessor.mContext, allPreviewMedias); // 获取相机文件夹文件列表
                MediaSource.getInstance(imageProcessor.mContext).setInCameraMediaList(cameraList);
                List<AlbumBean> albumList = ImageProvider
                        .queryImageAndVideoFromCameraWithAlbumListByTime(
                                imageProcessor.mContext,
                                cameraList);
                for (AlbumBean album : albumList) {
                    album.updateSelectedCount();
                }

                MediaSource.getInstance(imageProcessor.mContext).setSubAlbumListByTime(
                        albumList);

                // 1: MSG_CAMERA_CONTENT_ALBUM_QUERY_FINISH
                Message msg = imageProcessor.mHandler.obtainMessage(
                        1,
                        albumList);
                imageProcessor.mHandler.sendMessage(msg);

                // The 200 ms pause happens while the monitor is held, so other monitor users wait
                // through it as well.
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                albumList = ImageProvider
                        .queryAlbumListByBucketClassify(imageProcessor.mContext,
                                allPreviewMedias);

                for (AlbumBean album : albumList) {
                    album.updateSelectedCount();
                }

                MediaSource.getInstance(imageProcessor.mContext).setAllAlbumList(
                        albumList);

                // 2: MSG_ALL_ALBUM_QUERY_FINISH
                msg = imageProcessor.mHandler.obtainMessage(
                        2,
                        albumList);
                imageProcessor.mHandler.sendMessage(msg);

            }

            // Example: asyncQueryAlbums() after an earlier run keeps the list, finds the flag
            // already true and starts no check; a database change rebuilds the list, clears the
            // flag and starts one.
            if (!imageProcessor.mCheckMediaExist) {
                imageProcessor.mCheckMediaExist = true;
                imageProcessor.mAllMediaExists = false;
                imageProcessor.asyncCheckMediaExist();
            }

        }
    }
}
