/*
 * Turns any image or video change in the media store into a delayed refresh: each onChange drops
 * the pending message 3 and posts a new one, so a burst of changes ends in a single
 * asyncQueryAlbums(true, false).
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.database.ContentObserver;
import android.os.Handler;

import com.drarivik.common.utils.log.Logger;

class MediaDbObserver extends ContentObserver {

    final ImageProcessor imageProcessor;

    public MediaDbObserver(ImageProcessor imageprocessor,
            Handler handler) {
        super(handler);
        imageProcessor = imageprocessor;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger.debug(
                "ImageProcessor",
                (new StringBuilder("Medias onChange:")).append(selfChange)
                .toString());
        // 3: MSG_MEDIA_DB_CHANGE, debounced by 2 seconds
        imageProcessor.mHandler.removeMessages(3);
        // Example: changes at 0 s, 1 s and 1.5 s leave one message, due at 3.5 s.
        imageProcessor.mHandler.sendEmptyMessageDelayed(
                3,
                2000L);
    }

}
