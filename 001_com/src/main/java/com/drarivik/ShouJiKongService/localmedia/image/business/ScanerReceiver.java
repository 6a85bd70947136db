/*
 * Handles the broadcasts registered in ImageProcessor.initReceiver. Scanner start, scanner finish
 * and media removal are only logged, with the data string added for removals. The
 * transfer-finished action starts UpdateTimeAlbumThread to refresh the time albums.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;

class ScanerReceiver extends BroadcastReceiver {

    final ImageProcessor imageProcessor;

    ScanerReceiver(ImageProcessor imageprocessor) {
        super();
        imageProcessor = imageprocessor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents that are null or have a blank action are ignored.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (StringUtils.isBlank(action)) {
            return;
        }

        // These three branches do nothing but log a warning.
        if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
            Logger.warn(
                    "ImageProcessor",
                    "\u5F00\u59CB\u626B\u63CF");
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            Logger.warn(
                    "ImageProcessor",
                    "\u626B\u63CF\u7ED3\u675F");
        } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
            Logger.warn(
                    "ImageProcessor",
                    (new StringBuilder(
                            "\u591A\u5A92\u4F53\u6570\u636E\u88AB\u5220\u9664\uFF1A"))
                    .append(intent.getDataString()).toString());
        } else if ("com.drarivik.ShouJiKongService.KTransferService.FINISHED".equals(action)) {
            // 文件中转服务处理完成，刷新数据
            imageProcessor.asyncUpdateTimeAlbumList();
        }
    }
}
