/*
 * Builds and sends one JSON reply listing the result of each added image. It also makes a
 * thumbnail for any image that has none yet. It reads three lists in parallel: paths, ids and
 * statuses, and indexes all of them by the size of paths.
 */
package com.drarivik.export_jar.media;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

/**
 * 发送JSON结果的线程
 * 
 */
final class ImageResultSender implements Runnable {
    /**
     * The decoder supplies the ImageInfo2 records that are checked for missing thumbnails.
     */
    final BitmapDecoder decoder;
    final ArrayList paths;
    final Vector ids;
    final Vector statuses;
    final int cmd;

    ImageResultSender(BitmapDecoder decoder, ArrayList paths, Vector ids,
            Vector statuses, int cmd) {
        this.decoder = decoder;
        this.paths = paths;
        this.ids = ids;
        this.statuses = statuses;
        this.cmd = cmd;
    }

    @Override
    public final void run() {
        // 添加结果
        JSONArray json = new JSONArray();
        try {
            for (int i = 0; i < paths.size(); i++) {
                // ids must hold Long values and statuses must hold Integer values at every index
                // below paths.size(). Otherwise the casts throw, and only a JSONException is
                // caught here.
                long id = (Long) ids.get(i);
                int status = (Integer) statuses.get(i);
                String tempPath = (String) paths.get(i);

                JSONObject jo = new JSONObject();
                jo.put("path", tempPath);
                jo.put("result", status);
                jo.put("id", String.valueOf(id));
                json.put(jo);

                // 如果没有缩略图则产生一张
                ImageInfo2 info = decoder.getImageInfo(id);
                if (info != null && info.thumbnailPath == null) {
                    AppLog.Logger.debug(BitmapDecoder.TAG, "_SendAddImageResult: start create Thumbnail!");
                    // Thumbnails are created one by one on this thread before the reply is sent. A
                    // slow thumbnail therefore delays the whole message.
                    BitmapDecoder.createThumbnail(info);
                    AppLog.Logger.debug(BitmapDecoder.TAG, "_SendAddImageResult: end create Thumbnail!");
                }
            }
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("result_list", json);
            AppLog.Logger.verbose("time", "Send addImageresult:" + jsonResult.toString());
            // The whole list goes out as one string message. A JSONException partway through sends
            // nothing at all.
            CommonFun.sendStringMessage(cmd, jsonResult.toString());
        } catch (JSONException e) {
            AppLog.Logger.info(BitmapDecoder.TAG, e.toString());
        }
    }
}
