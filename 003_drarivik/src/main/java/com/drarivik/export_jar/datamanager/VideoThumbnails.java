package com.drarivik.export_jar.datamanager;

import android.database.Cursor;
import android.provider.MediaStore;

import com.drarivik.AppContextHolder;
import com.drarivik.export_jar.media.MediaUtil;

import java.io.File;

/**
 * The media store's thumbnail of a video (mini kind), if its file is on disk.
 */
public final class VideoThumbnails {
    public static String getThumbnailPath(long videoId) {
        Cursor cursor = MediaUtil.safeQuery(AppContextHolder.context, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "video_id=? and kind=?", new String[]{String.valueOf(videoId), "1"}, null);
        if (cursor == null) {
            return null;
        }
        try {
            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
            return path != null && new File(path).exists() ? path : null;
        } finally {
            cursor.close();
        }
    }
}
