/*
 * Runs a content-resolver query and returns its cursor, or null when the query throws; the
 * exception is logged rather than passed on.
 */
package com.drarivik.transfer.core.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.transfer.common.utils.log.Logger;

public class MediaUtil {
    public static Cursor query2(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, sortOrder);
        } catch (Exception e) {
        	Logger.d("CMediaUtil", e.toString());
        }
        // Callers must check for null, since failures and null resolver results look the same.
        return c;
    }
}
