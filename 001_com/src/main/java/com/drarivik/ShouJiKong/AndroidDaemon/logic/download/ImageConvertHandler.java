/*
 * Finishes image conversions on the handler side. A message with what 0 carries a list of
 * ImageTask objects; for each one, the task's bitmap is wrapped in a CachedBitmap, stored in
 * ResourceCache under its type and key, and passed to the task's callback. Messages with any other
 * what value are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 处理转化完成的图片：放入缓存并回调
 *
 */
class ImageConvertHandler implements MessageHandler {

    final ImageConvertManager manager;

    ImageConvertHandler(ImageConvertManager convertManager) {
        manager = convertManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // A payload that is null or not an ArrayList is dropped without any callback.
                if (msg.obj == null || !(msg.obj instanceof ArrayList)) {
                    break;
                }
                ArrayList<ImageTask> arraylist = (ArrayList) msg.obj;
                Iterator<ImageTask> iterator = arraylist.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    ImageTask task = iterator.next();
                    // Tasks without a key are skipped entirely, so their callbacks are never
                    // called.
                    if (task == null || task.imageKey == null) {
                        continue;
                    }
                    CachedBitmap cachedbitmap = null;
                    // When the conversion produced no bitmap, nothing is cached and the callback
                    // receives null.
                    if (task.bitmap != null) {
                        cachedbitmap = new CachedBitmap(task.bitmap, task.index, task.imageKey, task.imageType);
                        ResourceCache.put(task.imageType, task.imageKey, cachedbitmap);
                    }
                    if (task.callback != null) {
                        Logger.debug("CONVERT_IMG_COMPLETE","id:" + task.imageKey + "type:" + task.imageType + " bitmap:" + cachedbitmap);
                        task.callback.imageLoaded(cachedbitmap);
                    }
                } while (true);
                break;

            default:
                break;
        }
    }
}
