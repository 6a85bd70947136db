/*
 * Delivers worker results on the looper thread mHandler was created on. Codes 1 and 2 pass the
 * album list in msg.obj to the matching listener callback with true, code 0 sends the data-changed
 * broadcast, and code 3 starts a preview rebuild. Any other code is ignored.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.common.utils.log.Logger;

import java.util.List;

class QueryHandler extends Handler {

    final ImageProcessor imageProcessor;

    QueryHandler(ImageProcessor imageprocessor) {
        super();
        imageProcessor = imageprocessor;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Logger.debug(
                        "ImageProcessor",
                        "MSG_NOTIFY_DATA_CHANGE");
                Intent intent = new Intent(
                        "com.drarivik.ShouJiKongService.ACTION_MEDIA_DATA_CHANGED");
                imageProcessor.mContext.sendBroadcast(intent);
                break;
            case 1:
                Logger.debug(
                        "ImageProcessor",
                        "MSG_CAMERA_CONTENT_ALBUM_QUERY_FINISH");
                // The listener can be set to null between posting and delivery, so it is checked
                // again here; the list is the one built by the posting thread.
                if (imageProcessor.mOnImageQueryResultListener != null) {
                    List<AlbumBean> cameraList = (List<AlbumBean>) msg.obj;
                    imageProcessor.mOnImageQueryResultListener.onCameraAlbumContentQueryFinish(
                            true,
                            cameraList);
                }

                break;
            case 2:
                Logger.debug(
                        "ImageProcessor",
                        "MSG_ALL_ALBUM_QUERY_FINISH");
                if (imageProcessor.mOnImageQueryResultListener != null) {
                    List<AlbumBean> allList = (List<AlbumBean>) msg.obj;

                    imageProcessor.mOnImageQueryResultListener.onAllAlbumQueryFinish(true, allList);
                }

                break;
            case 3:
                Logger.debug(
                        "ImageProcessor",
                        "MSG_MEDIA_DB_CHANGE");
                // Reached two seconds after the last media store change; (true, false) rebuilds
                // the preview list and passes false to clearTempCache.
                imageProcessor.asyncQueryAlbums(true, false);
                break;
        }
    }

}
