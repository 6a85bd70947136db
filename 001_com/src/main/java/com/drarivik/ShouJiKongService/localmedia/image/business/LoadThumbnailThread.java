/*
 * Copies the current preview list reference under the ImageProcessor monitor, which is held while
 * that list is rebuilt or swapped. It then asks MediaSource to resolve thumbnail paths for it
 * outside the lock.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import java.util.List;

class LoadThumbnailThread extends Thread {

    final ImageProcessor imageProcessor;

    LoadThumbnailThread(ImageProcessor imageprocessor) {
        super();
        imageProcessor = imageprocessor;
    }

    public void run() {
        List allPreviewBeanList;
        synchronized (imageProcessor) {
            allPreviewBeanList = MediaSource.getInstance(imageProcessor.mContext)
                    .getAllPreviewMedias();
        }
        MediaSource.getInstance(imageProcessor.mContext).getAllMediaThumbnailPath(
                allPreviewBeanList);
    }
}
