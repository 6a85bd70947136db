/*
 * Handles one unit of work on ThumbnailFactory2's pool: it takes the next item from the owner's
 * queue and builds a thumbnail if the item has none. It then reloads the item from the image or
 * video database to pick up the thumbnail path, and sends it as a JSON message. The owner's
 * processedIds map is checked before the work and updated after a successful send, so an id is not
 * sent again while the map still holds it. Each task handles at most one item.
 */
package com.drarivik.export_jar.media;

import com.drarivik.export_jar.datamanager.VideoDBManager;
import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.export_jar.datamanager.db.VideoDB;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.media.bean.MediaInfo;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

import org.json.JSONArray;
import org.json.JSONObject;

final class SingleThumbnailTask implements Runnable{
    
    /**
     * Supplies the queue, the processedIds map and the context that the database lookups need.
     */
    final ThumbnailFactory2 owner;
    
    SingleThumbnailTask(ThumbnailFactory2 owner){
        this.owner = owner;
    }

    @Override
    public final void run() {

        MediaInfo mediaInfo = owner.pollNext();
        // An empty queue yields null, and an item with no bucket id is dropped without being
        // recorded.
        if(mediaInfo==null||mediaInfo.getBucket_id()==null){
            return;
        }
        String thumPath = mediaInfo.getThumb_path();
        AppLog.Logger.debug("ThumbnailFactory", "ThumbnailFactory createSingleThumbnail run() info id = " + mediaInfo.getId());
        if (!owner.processedIds.containsKey(mediaInfo.getId())) {

            if (thumPath == null) {
                
                //执行耗时操作：生成缩略图文件
                ThumbnailFactory2.createThumbnail(mediaInfo);
                
                //耗时操作执行结束后，查询数据库，重写生成的缩略图信息
                if(mediaInfo instanceof ImageInfo){
                    // The rescan lookup replaces the item only when it finds a row; otherwise the
                    // original item is kept with its thumbnail path still null.
                    MediaInfo dbInfo = ImageDB.getInstance().getImageInfoWithRescan(mediaInfo.getId(), owner.context);
                    if(dbInfo!=null){
                        String savePath = BitmapDecoder.getThumbnailPath(dbInfo.getId());
                        dbInfo.setThumb_path(savePath);
                        mediaInfo = dbInfo;
                    }
                }else if(mediaInfo instanceof VideoInfo){
                    MediaInfo dbInfo = VideoDB.getInstance().getVideoInfo(mediaInfo.getId(), owner.context);
                    if(dbInfo!=null){
                        dbInfo.setThumb_path(VideoDBManager.getThumbnailPath(dbInfo.getId()));
                        mediaInfo = dbInfo;
                    }
                }

            }
            // When no thumbnail path was found, the media file's own path is sent in its place, so
            // the message never carries a null thumbnail path.
            if (mediaInfo != null) {
                if (mediaInfo.getThumb_path() == null) {
                    mediaInfo.setThumb_path(mediaInfo.getPath());
                }
            }

            try {
                JSONObject response = new JSONObject();
                JSONArray info_list = new JSONArray();
                JSONObject info_json = mediaInfo.ToJson();
                info_list.put(info_json);
                // Images are sent under image_info_list; any other type is treated as video and
                // sent under video_info_list with a different message code.
                if (mediaInfo instanceof ImageInfo) {
                    response.put("image_info_list", info_list);
                    AppLog.Logger.info("ThumbnailFactory", "ThumbnailFactory SendSingleImageInfo:" + response.toString());
                    CommonFun.sendStringMessage(24578, response.toString());
                } else {
                    response.put("video_info_list", info_list);
                    CommonFun.sendStringMessage(24645, response.toString());
                }

                // Skipped when any step above throws. The exception is logged and the item is
                // not recorded.
                owner.processedIds.put(mediaInfo.getId(), true);
                // A short pause after each send spaces out messages from back-to-back tasks.
                Thread.sleep(10);
            } catch (Exception e) {
                AppLog.Logger.info("ThumbnailFactory", "ThumbnailFactory send failed for id = " + mediaInfo.getId() + ": " + e);
            }

        }
    
        
    }
    
    

}
