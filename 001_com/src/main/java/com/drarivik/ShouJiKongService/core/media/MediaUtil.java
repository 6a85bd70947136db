/*
 * Static helpers over Android's ContentResolver and Bitmap APIs. They query, update and delete
 * media-store rows, read typed cursor columns, scale bitmaps in four modes and resolve a content
 * URI to its file path. They also normalize sdcard paths, look up MIME types by extension and
 * derive a timestamp in seconds from a cursor row.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.drarivik.common.utils.LogUtils;

public class MediaUtil {
    /**
     * Holds the most recent output of zoomBitmap; because it is static, each call replaces it.
     */
    private static Bitmap scaledBitmap;

    //ContentResolver 的 query 方法的包装，出错时返回 null
    public static Cursor query2(Context ctx, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null when the query throws; the resolver itself may also return null, so callers
        // must check for it either way.
        Cursor cursor = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            LogUtils.Logger.error("CMediaUtil", e.toString());
        }

        return cursor;
    }

    //手机的media库修改
    public static int update2(Context context, Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        // Exceptions from the resolver propagate to the caller; the result is the number of rows
        // updated.
        return context.getContentResolver().update(uri, values, whereClause, whereArgs);
    }

    public static int updateMediaType(Context context, Uri parse, long id) {
        // Sets media_type to 1 on the row whose _id matches and returns the updated row count,
        // which is 0 when no row matches.
        int i = 0;
        ContentValues values = new ContentValues();
        values.put("media_type", Integer.valueOf(1));
        i = update2(context, parse, values, " _id =?", new String[]{id + ""});
        return i;
    }

    /**
     * Synchronized on the class, so deletes run one at a time; returns -1 for a null uri, 0 when
     * no row matches or an exception is caught, and otherwise the number of rows deleted; the
     * "_id" column name is used for any uri.
     */
    public static synchronized int deleteMedia(Context context, Uri uri, long id) {
        int result = 0;
        if (uri == null) {
            result = -1;
        } else {
            try {
                result = context.getContentResolver().delete(
                        uri,
                        MediaStore.Images.ImageColumns._ID + "=?",
                        new String[]{String.valueOf(id)}
                );
            } catch (SQLiteDiskIOException e) {
                LogUtils.Logger.debug("CMediaUtil", e.toString());
            } catch (Exception e) {
                LogUtils.Logger.debug("CMediaUtil", e.toString());
            }
        }
        return result;
    }

    /**
     * getColumnIndex gives -1 for an absent column; the assert is only checked when assertions are
     * enabled, otherwise the -1 reaches the cursor getter.
     */
    public static int getIntColumn(Cursor c, String columnName) {
        int col = c.getColumnIndex(columnName);
        assert (-1 != col);
        return c.getInt(col);
    }

    public static long getLongColumn(Cursor c, String columnName) {
        int col = c.getColumnIndex(columnName);
        assert (-1 != col);
        return c.getLong(col);
    }

    public static double getDoubleColumn(Cursor c, String columnName) {
        int col = c.getColumnIndex(columnName);
        assert (-1 != col);
        return c.getDouble(col);
    }

    public static String getStringColumn(Cursor c, String columnName) {
        int col = c.getColumnIndex(columnName);
        assert (-1 != col);
        return c.getString(col);
    }

    /**
     * Builds the result by first cropping and scaling the source with a matrix, then drawing it
     * onto a fresh bitmap of the same size that is filled white; an unknown mode keeps the full
     * source with an identity matrix.
     */
    public static Bitmap zoomBitmap(Bitmap srcBmp, int newWidth, int newHeight, String stretchMode) {
        //STRETCH - 像素拉伸模式
        //FIT - 像素不变模式
        //ZOOM - 等比缩放模式
        //CROP - 像素裁剪模式
        Bitmap newBmp = null;

        try {
            Matrix matrix = new Matrix();
            // Scale factors are target over source; e.g. a 400x200 source with a 200x200 target
            // gives scaleX 0.5 and scaleY 1.0.
            float scaleX = (float) newWidth / srcBmp.getWidth();
            float scaleY = (float) newHeight / srcBmp.getHeight();
            int cropX = 0;
            int cropY = 0;
            int cropWidth = srcBmp.getWidth();
            int cropHeight = srcBmp.getHeight();

            if ("STRETCH".equals(stretchMode)) {
                matrix.setScale(scaleX, scaleY);
            } else if ("FIT".equals(stretchMode)) {
                // FIT uses the smaller factor so the whole image fits, and caps it at 1 so it
                // never enlarges.
                float scale = scaleX;
                if (scaleX > scaleY) {
                    scale = scaleY;
                }

                if (scale < 1.0F) {
                    matrix.setScale(scale, scale);
                } else {
                    scale = 1.0F;
                    matrix.setScale(scale, scale);
                }
            } else if ("ZOOM".equals(stretchMode)) {
                // ZOOM uses the larger factor so the target is covered, then crops the excess
                // source; for 400x200 into 200x200 the scale is 1.0, scaleWidth=(1-0.5)/1*400=200,
                // so cropX=100 and cropWidth=200, giving 200x200.
                float scale = scaleX > scaleY ? scaleX : scaleY;
                matrix.setScale(scale, scale);

                int scaleWidth = (int) ((scale - scaleX) / scale * (float) srcBmp.getWidth());
                int scaleHeight = (int) ((scale - scaleY) / scale * (float) srcBmp.getHeight());

                cropX = scaleWidth / 2;
                // Vertical excess is cropped a quarter from the top and three quarters from the
                // bottom, keeping more of the upper part.
                cropY = scaleHeight / 4;
                cropWidth = srcBmp.getWidth() - scaleWidth;
                cropHeight = srcBmp.getHeight() - scaleHeight;
            } else if ("CROP".equals(stretchMode)) {
                // CROP does no scaling and centers the crop on each dimension larger than the
                // target; smaller dimensions are kept whole.
                if (srcBmp.getWidth() > newWidth) {
                    cropWidth = newWidth;
                    cropX = (srcBmp.getWidth() - newWidth) / 2;
                }

                if (srcBmp.getHeight() > newHeight) {
                    cropHeight = newHeight;
                    cropY = (srcBmp.getHeight() - newHeight) / 2;
                }
            }

            newBmp = Bitmap.createBitmap(srcBmp, cropX, cropY, cropWidth, cropHeight, matrix, true);
            scaledBitmap = Bitmap.createBitmap(newBmp.getWidth(), newBmp.getHeight(), newBmp.getConfig());

            Canvas canvas = new Canvas(scaledBitmap);
            // -1 is opaque white as an ARGB int, so transparent pixels in the source end up white.
            canvas.drawColor(-1);
            canvas.drawBitmap(newBmp, 0, 0, null);
            newBmp = scaledBitmap;

        } catch (Exception e) {
            // newBmp stays null if the first createBitmap fails, and holds the unpadded crop if
            // only the later steps fail.
            LogUtils.Logger.errorWithThrowable("CMediaUtil", "ZoomBitmap exception!", e);
        }

        return newBmp;
    }

    /**
     * Reads the DATA column of the first row; the result is null when there is no cursor or no
     * row, or when the column is absent (IllegalArgumentException); the cursor is always closed in
     * finally.
     */
    public static String queryDataPath(Context context, Uri uri) {
        String mediaPath = null;
        Cursor cursor = null;

        try {
            String MEDIA_URI_QUERY[] = new String[]{MediaStore.Files.FileColumns.DATA};
            cursor = context.getContentResolver().query(uri, MEDIA_URI_QUERY, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            }

        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return mediaPath;
    }

    /**
     * Example: "/sdcard/DCIM" becomes "/mnt/sdcard/DCIM", while "/mnt/x" and other paths are
     * returned unchanged.
     */
    public static String normalizeSdcardPath(String localPath) {

        if (localPath.startsWith("/mnt")) {//如果开头已经有/mnt, 直接返回。
            return localPath;
        }

        if (localPath.startsWith("/sdcard")) {//如果开头有/sdcard, 加一个前缀/mnt
            return "/mnt" + localPath;
        }

        return localPath;
    }

    /**
     * The extension is the text after the last dot, and it is empty when there is no dot or the
     * dot is last; "a/b.JPG" looks up "jpg", and an unknown extension yields null.
     */
    public static String getMimeType(String path) {
        int extIndex = path.lastIndexOf('.');
        int pathLength = path.length();

        String ext = "";
        if (extIndex >= 0 && (pathLength - 1) > extIndex) {
            ext = path.substring(extIndex + 1);
        }

        LogUtils.Logger.writeLog("CMediaUtil", "Ext %s", ext);

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext.toLowerCase());
        return mimeType;
    }

    /**
     * Prefers DATE_MODIFIED, falls back to DATE_ADDED, then to the current time, treating any
     * non-positive value as missing.
     */
    public static long getDateSeconds(Cursor c) {
        long date = getLongColumn(c, MediaStore.MediaColumns.DATE_MODIFIED);
        if (date <= 0) {
            date = getLongColumn(c, MediaStore.MediaColumns.DATE_ADDED);
        }

        if (date <= 0) {
            date = System.currentTimeMillis() / 1000;
        }

        // 单位不一致问题
        if (System.currentTimeMillis() / 10 < date && date < System.currentTimeMillis() * 10) {
            // 说明单位是ms
            date /= 1000;
        }

        return date;
    }
}
