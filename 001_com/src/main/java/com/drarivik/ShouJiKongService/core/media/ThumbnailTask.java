/*
 * One pass of work for ThumbnailFactory: take a single queued item, make sure it has a thumbnail
 * path, and send its JSON to the connected client. Items that are null, have no bucket id, or
 * whose id is already in the factory's sentIds map are dropped. When no thumbnail path is set, the
 * thumbnail is generated and the record is reloaded from ImageDB or VideoDB with the computed
 * path. If that yields nothing, the file path itself is used.
 */
package com.drarivik.ShouJiKongService.core.media;

import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.bean.MediaInfo;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.data.ImageDB;
import com.drarivik.ShouJiKongService.core.data.VideoDB;
import com.drarivik.ShouJiKongService.core.data.VideoDataHandler;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class ThumbnailTask implements Runnable {
    final ThumbnailFactory owner;
    ThumbnailTask(ThumbnailFactory owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Each run takes at most one item, so the factory submits one task per item.
        MediaInfo info = owner.pollNext();
        if (info != null) {
            if(info.getBucket_id() == null) {
                return;
            }

            String thumb_path = info.getThumb_path();
            LogUtils.Logger.info("ThumbnailFactory", "ThumbnailFactory createSingleThumbnail run() info id = "+info.getId());
            if (!owner.sentIds.containsKey(info.getId())) {
                if (thumb_path == null) {
                    // For a VideoInfo this creates nothing, since createThumbnail handles only
                    // ImageInfo, but the record is still reloaded below with the path from
                    // VideoDataHandler.
                    ThumbnailFactory.createThumbnail(info);

                    if(info instanceof ImageInfo) {
                        // When the lookup returns null, info keeps its null thumbnail path and
                        // falls through to the fallback below.
                        MediaInfo mediaInfo = ImageDB.getInstance().getImageInfoById(info.getId(), owner.context);

                        if (mediaInfo != null) {
                            mediaInfo.setThumb_path(ImageManager2.getThumbnailPath(mediaInfo.getId()));
                            info = mediaInfo;
                        }
                    } else
                    if(info instanceof VideoInfo) {
                        MediaInfo mediaInfo = VideoDB.getInstance().getVideoInfoById(info.getId(), owner.context);

                        if (mediaInfo != null) {
                            mediaInfo.setThumb_path(VideoDataHandler.getThumbnailPath(mediaInfo.getId()));
                            info = mediaInfo;
                        }
                    }
                }
                // The file path stands in for the thumbnail, so ToJson has a path to report when
                // no thumbnail exists.
                if (info != null && info.getThumb_path() == null) {
                    info.setThumb_path(info.getPath());
                }

                // 发送缩略图信息
                try {
                    JSONObject json = new JSONObject();
                    JSONArray array = new JSONArray();
                    array.put(info.ToJson());
                    // Images are sent under command 24578. Any type that is not ImageInfo goes out
                    // as a video list under 24645.
                    if(info instanceof ImageInfo) {
                        json.put("image_info_list", array);
                        LogUtils.Logger.debug("ThumbnailFactory", "ThumbnailFactory SendSingleImageInfo:" + json.toString());
                        SocketUtils.sendString(24578, json.toString());
                    }else {
                        json.put("video_info_list", array);
                        SocketUtils.sendString(24645, json.toString());
                    }
                    // The id is marked only after a send with no exception. Failures are
                    // logged, and the item, already polled, is not retried.
                    owner.sentIds.put(info.getId(), true);
                    Thread.sleep(10);
                } catch (Exception e) {
                    LogUtils.Logger.debug("ThumbnailFactory", "ThumbnailFactory send failed for id = " + info.getId() + ": " + e);
                }
            }
        }
    }
}
