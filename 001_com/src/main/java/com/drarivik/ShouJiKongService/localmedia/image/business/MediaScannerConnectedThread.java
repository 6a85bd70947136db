/*
 * Runs once the scanner connection is up and asks it to scan the path of every entry
 * CheckMediaExistThread recorded as missing. It then disconnects under the connection's monitor,
 * the same one startScan holds while reconnecting.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.common.utils.log.Logger;

import java.util.Iterator;

class MediaScannerConnectedThread extends Thread {

    final ImageProcessor imageProcessor;

    MediaScannerConnectedThread(ImageProcessor imageprocessor) {
        super();
        imageProcessor = imageprocessor;
    }

    public void run() {
        Iterator iterator = imageProcessor.mNotExistsMediaList.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            PreviewAbleBean item = (PreviewAbleBean) iterator.next();
            Logger.debug(
                    "ImageProcessor",
                    (new StringBuilder(
                            "[onMediaScannerConnected] scanFile path="))
                    .append(item.getPath()).toString());
            // A null MIME type leaves the scanner to infer the type from the file's extension.
            imageProcessor.mMediaScannerConnection.scanFile(item.getPath(), null);
        } while (true);
        synchronized (imageProcessor.mMediaScannerConnection) {
            imageProcessor.mMediaScannerConnection.disconnect();
        }
    }
}
