/*
 * Plain holder for one image conversion: type, resulting bitmap, callback, index and cache key.
 * Index starts at -1 and the references start null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.graphics.Bitmap;

/**
 * 一个待转化图片的任务
 *
 */
class ImageTask {

    final ImageConvertManager manager;
    public int imageType;
    public Bitmap bitmap;
    public ImageCallback callback;
    public int index;
    public String imageKey;
    
    ImageTask(ImageConvertManager imageConvertManager) {
        manager = imageConvertManager;
        callback = null;
        bitmap = null;
        index = -1;
        imageKey = null;
    }
}
