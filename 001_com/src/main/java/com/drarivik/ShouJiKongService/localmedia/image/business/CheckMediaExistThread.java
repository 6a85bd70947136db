/*
 * Splits the cached preview list into entries whose files still exist and entries that are
 * missing, then acts on the difference. Equal sizes only set ImageProcessor.mAllMediaExists. A
 * difference swaps in the filtered list under the ImageProcessor monitor, rebuilds and posts both
 * album lists through mHandler when a listener is set, and starts a scan if any file is missing.
 * QueryAlbumsThread starts it after a rebuild, and it ends by starting LoadThumbnailThread unless
 * the list was replaced meanwhile.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.os.Message;

import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes preview entries whose files are gone and republishes albums if anything was removed. It
 * then queues missing paths for the scanner and always starts thumbnail loading. It takes the
 * ImageProcessor monitor only to replace the list.
 */
class CheckMediaExistThread extends Thread {

    final ImageProcessor imageProcessor;

    CheckMediaExistThread(ImageProcessor imageprocessor) {
        super();
        imageProcessor = imageprocessor;
    }

    public void run() {
        Logger.debug(
                "ImageProcessor",
                "asyncCheckMediaExist enter ");

        List newAllMediaList = new ArrayList();
        // Cleared before refilling so MediaScannerConnectedThread later scans only this check's
        // misses.
        imageProcessor.mNotExistsMediaList.clear();
        List allMediaList = MediaSource.getInstance(imageProcessor.mContext)
                .getAllPreviewMedias();
        // A null list is treated as empty: both sizes are then 0, so all media is marked as
        // existing.
        if (allMediaList == null) {
            allMediaList = new ArrayList();
        }
        if ((allMediaList != null) && (allMediaList.size() > 0)) {
            Iterator iterator = allMediaList.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                PreviewAbleBean item = (PreviewAbleBean) iterator.next();
                // Null entries go to neither list, so they alone make the sizes differ. Example:
                // [a, null, b] with both files present gives 3 against 2, so [a, b] is swapped in
                // but no scan starts.
                if (item != null) {
                    if (item.exists()) {
                        newAllMediaList.add(item);
                    } else {
                        imageProcessor.mNotExistsMediaList.add(item);
                    }
                }
            } while (true);
        }

        Logger.debug(
                "ImageProcessor",
                (new StringBuilder(
                        "[asyncCheckMediaExist] allMediaList.size="))
                .append(allMediaList.size())
                .append(" && newAllMediaList.size=")
                .append(newAllMediaList.size())
                .toString());
        if (newAllMediaList.size() != allMediaList.size()) {
            OnImageQueryResultListener ls = null;
            synchronized (imageProcessor) {
                // A rebuild since this check began has started its own check (which also loads
                // thumbnails), so this stale list is dropped.
                if (MediaSource.getInstance(imageProcessor.mContext).getAllPreviewMedias() != allMediaList) {
                    return;
                }
                MediaSource.getInstance(imageProcessor.mContext).setAllPreviewMedias(
                        newAllMediaList);
            }
            // The listener is copied under mLock, the lock setOnImageQueryResultListener writes
            // under.
            synchronized (imageProcessor.mLock) {
                ls = imageProcessor.mOnImageQueryResultListener;
            }
            // Without a listener the filtered list is still stored and missing files are still
            // scanned; only the album lists are not rebuilt.
            if (ls != null) {
                List cameraInAlbumList = ImageProvider.queryImageAndVideoInCameraAlbum(imageProcessor.mContext, newAllMediaList);
                MediaSource.getInstance(imageProcessor.mContext).setInCameraMediaList(cameraInAlbumList);
                List<AlbumBean> albumList = ImageProvider
                        .queryImageAndVideoFromCameraWithAlbumListByTime(
                                imageProcessor.mContext,
                                cameraInAlbumList);
                Logger.debug(
                        "ImageProcessor",
                        "[asyncCheckMediaExist] queryImageAndVideoFromCameraWithAlbumListByTime");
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

                // An interrupt only prints the trace; the folder albums are still built.
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                albumList = ImageProvider
                        .queryAlbumListByBucketClassify(imageProcessor.mContext,
                                newAllMediaList);

                Logger.debug(
                        "ImageProcessor",
                        "[asyncCheckMediaExist] queryAlbumListByBucketClassify");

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
            // Skipped when only null entries were dropped, since then no path needs rescanning.
            if (imageProcessor.mNotExistsMediaList.size() > 0) {
                imageProcessor.startScan();
            }
        } else {
            // The only place this turns true; QueryAlbumsThread resets it to false before each
            // check.
            imageProcessor.mAllMediaExists = true;
        }

        // Loads thumbnails for whatever list MediaSource now holds, which is the filtered one if
        // it was swapped in.
        imageProcessor.asyncGetMediaThumbnail();

    }
}
