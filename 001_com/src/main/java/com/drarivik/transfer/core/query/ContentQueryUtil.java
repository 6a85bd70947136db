package com.drarivik.transfer.core.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Queries a content provider for the media scanners; a provider that refuses or fails gives null.
 */
public class ContentQueryUtil {

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
