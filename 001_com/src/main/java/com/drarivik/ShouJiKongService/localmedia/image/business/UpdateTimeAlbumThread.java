/*
 * Refreshes the camera time albums after a transfer finishes. With a listener set, it clears the
 * client-checked flag on every selected media. If the first time album is the one named
 * "unexport_medias_title", it then rebuilds the list without it and posts the result as message 1;
 * otherwise it posts message 0, which broadcasts a data change. With no listener it does nothing.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.os.Message;

import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.bean.TopLevelAlbumBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class UpdateTimeAlbumThread extends Thread {

    final ImageProcessor imageProcessor;

    UpdateTimeAlbumThread(ImageProcessor imageprocessor) {
        super();
        imageProcessor = imageprocessor;
    }

    public void run() {
        // mLock is taken and released before the ImageProcessor monitor, so this thread never
        // holds both.
        OnImageQueryResultListener ls = null;
        synchronized (imageProcessor.mLock) {
            ls = imageProcessor.mOnImageQueryResultListener;
        }
        synchronized (imageProcessor) {
            if (ls != null) {
                Iterator selectedIt = MediaSource.getInstance(imageProcessor.mContext)
                        .getSelectedMedias().iterator();
                do {
                    if (!selectedIt.hasNext()) {
                        break;
                    }
                    PreviewAbleBean item = (PreviewAbleBean) selectedIt.next();
                    item.setClientChecked(false);
                } while (true);

                List albumList = MediaSource.getInstance(imageProcessor.mContext)
                        .getSubAlbumListByTime();
                if ((albumList != null) && (albumList.size() > 0)) {
                    AlbumBean mediaAlbum = (AlbumBean) albumList.get(0);
                    // Only a first album with this exact name takes the rebuild path; any other
                    // first album, including null, posts message 0 instead.
                    if ((mediaAlbum != null)
                            && mediaAlbum
                                    .getName()
                                    .equals(
                                            "unexport_medias_title")) {
                        List<AlbumBean> newAlbumListByTime = new ArrayList<AlbumBean>();
                        newAlbumListByTime.addAll(albumList);
                        // The copy leaves MediaSource's stored list untouched until
                        // setSubAlbumListByTime replaces it below.
                        newAlbumListByTime.remove(0);

                        // Index 1 here was index 2 before the removal. Example: [unexport, A,
                        // more, B] becomes [A, more, B], and because "more" is a TopLevelAlbumBean
                        // it is dropped, leaving [A, B].
                        if (newAlbumListByTime.size() > 1) {
                            AlbumBean albumBean = newAlbumListByTime.get(1);
                            if (albumBean instanceof TopLevelAlbumBean
                                    && albumBean.getName().equals(
                                            "more")) {
                                newAlbumListByTime.remove(1);
                            }
                        }

                        // The removed first album's media is passed with the remaining albums to
                        // ImageProvider.updateAlbumListByTime.
                        List mediaList = mediaAlbum.getMediaList(imageProcessor.mContext);
                        ImageProvider.updateAlbumListByTime(
                                imageProcessor.mContext,
                                mediaList,
                                newAlbumListByTime);
                        // Counts are recomputed after the checked flags were cleared above.
                        for (AlbumBean album : newAlbumListByTime) {
                            album.updateSelectedCount();
                        }
                        MediaSource.getInstance(imageProcessor.mContext).setSubAlbumListByTime(
                                newAlbumListByTime);
                        // 1: MSG_CAMERA_CONTENT_ALBUM_QUERY_FINISH
                        Message msg = imageProcessor.mHandler.obtainMessage(
                                1,
                                newAlbumListByTime);
                        imageProcessor.mHandler.sendMessage(msg);

                    } else {
                        // 0: MSG_NOTIFY_DATA_CHANGE
                        imageProcessor.mHandler.sendEmptyMessage(
                                0);
                    }
                } else {
                    // Reached when the time-album list is null or empty.
                    imageProcessor.mHandler.sendEmptyMessage(0);
                }
            }
        }
    }
}
