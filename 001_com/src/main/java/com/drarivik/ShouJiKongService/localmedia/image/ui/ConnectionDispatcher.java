package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.Context;

/**
 * The connection to the PC that the media screens share: one per app, holding the processor that
 * syncs the picked media to the PC.
 */
final class ConnectionDispatcher {
    private static ConnectionDispatcher sInstance;
    private final MediaSyncProcessor mMediaSyncProcessor;

    private ConnectionDispatcher(Context context) {
        mMediaSyncProcessor = new MediaSyncProcessor(context);
    }

    static synchronized ConnectionDispatcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConnectionDispatcher(context.getApplicationContext());
        }
        return sInstance;
    }

    MediaSyncProcessor getMediaSyncProcessor() {
        return mMediaSyncProcessor;
    }
}
