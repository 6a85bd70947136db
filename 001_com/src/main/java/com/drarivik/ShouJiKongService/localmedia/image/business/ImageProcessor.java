/*
 * Runs the local-media refresh cycle as a lazily created singleton that reacts to media store
 * changes and transfer-finished broadcasts by starting worker threads. Each async call starts a
 * fresh thread, so workers can overlap. They coordinate through two locks: the instance monitor
 * around building or swapping MediaSource's preview list, and mLock around the listener. Results
 * return as messages 0 to 3 on mHandler, whose QueryHandler calls the listener or sends a
 * data-changed broadcast.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片处理类，获取相关图片
 */
public class ImageProcessor implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = "ImageProcessor";
    /**
     * These codes must match the raw numbers 0 to 3 that QueryHandler switches on
     * and that the worker threads post.
     */
    private static final int MSG_NOTIFY_DATA_CHANGE = 0;
    private static final int MSG_CAMERA_CONTENT_ALBUM_QUERY_FINISH = 1;
    private static final int MSG_ALL_ALBUM_QUERY_FINISH = 2;
    private static final int MSG_MEDIA_DB_CHANGE = 3;

    private static ImageProcessor sInstance;
    Context mContext;
    /**
     * Built with Handler's no-argument constructor, so it uses the Looper of the thread that first
     * calls getInstance; that thread must have one, and listener callbacks run there.
     */
    Handler mHandler;
    private ScanerReceiver mReceiver;
    private MediaDbObserver mMediaDbObserver;
    OnImageQueryResultListener mOnImageQueryResultListener;
    /**
     * Guards only the listener field.
     */
    Object mLock = new Object();
    /**
     * True once a check has started for the current preview list; QueryAlbumsThread clears it on
     * every rebuild, so each rebuilt list gets one check.
     */
    boolean mCheckMediaExist = false;
    boolean mAllMediaExists = false;
    /**
     * Filled by CheckMediaExistThread and read by MediaScannerConnectedThread to pick the paths to
     * rescan.
     */
    List<PreviewAbleBean> mNotExistsMediaList = new ArrayList<PreviewAbleBean>();
    MediaScannerConnection mMediaScannerConnection;

    public void setOnImageQueryResultListener(OnImageQueryResultListener listener) {
        synchronized (mLock) {
            mOnImageQueryResultListener = listener;
        }
    }

    /**
     * The first caller's context is kept; later calls ignore their argument.
     */
    public static ImageProcessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageProcessor(
                    context);
        }

        return sInstance;
    }

    private ImageProcessor(Context context) {
        mContext = context;
        mHandler = new QueryHandler(this);
        initReceiver();
        initDdObserver();
    }

    private void initReceiver() {
        mReceiver = new ScanerReceiver(this);
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // A filter naming a scheme matches only intents carrying data, so the transfer action gets
        // its own filter with no scheme.
        intentFilter.addDataScheme("file");
        mContext.registerReceiver(mReceiver, intentFilter);
        IntentFilter transferFilter = new IntentFilter(
                "com.drarivik.ShouJiKongService.KTransferService.FINISHED");
        mContext.registerReceiver(mReceiver, transferFilter);
    }

    private void initDdObserver() {
        mMediaDbObserver = new MediaDbObserver(this, null);
        mContext.getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        true, mMediaDbObserver);
        mContext.getContentResolver()
                .registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        true, mMediaDbObserver);
    }

    /**
     * 异步查询本地相册信息
     */
    public void asyncQueryAlbums() {
        // Does not force a preview rebuild and passes true to clearTempCache.
        asyncQueryAlbums(false, true);
    }

    public boolean isAllMediaExists() {
        return mAllMediaExists;
    }

    /**
     * QueryAlbumsThread takes the flags in swapped order: changeDb becomes its updateAllMedias and
     * resetCreateDate becomes its clearCheckInfo.
     */
    public void asyncQueryAlbums(boolean changeDb, boolean resetCreateDate) {
        new QueryAlbumsThread(this, resetCreateDate, changeDb).start();
    }

    final void asyncCheckMediaExist() {
        new CheckMediaExistThread(this).start();
    }

    final void asyncGetMediaThumbnail() {
        new LoadThumbnailThread(this).start();
    }

    final void asyncUpdateTimeAlbumList() {
        new UpdateTimeAlbumThread(this).start();
    }

    /**
     * An open connection is dropped and reopened so onMediaScannerConnected fires again and the
     * latest missing list is scanned; the connection's monitor is the one
     * MediaScannerConnectedThread disconnects under.
     */
    final void startScan() {
        if (mMediaScannerConnection == null) {
            mMediaScannerConnection = new MediaScannerConnection(mContext,
                    this);
        }

        Logger.debug(
                TAG,
                "[startScan] mMediaScannerConnection.connect()");
        synchronized (mMediaScannerConnection) {
            if (mMediaScannerConnection.isConnected()) {
                mMediaScannerConnection.disconnect();
            }

            mMediaScannerConnection.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        if (mMediaScannerConnection != null) {
            new MediaScannerConnectedThread(this).start();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Logger.warn(TAG, "path=" + path + " && uri=" + uri);
    }

    /**
     * 释放
     */
    public void release() {
        // Fields are nulled after unregistering, so a second call does nothing.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mMediaDbObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(
                    mMediaDbObserver);
            mMediaDbObserver = null;
        }
    }

    /**
     * Logs the name and string value of each column of every row matching the fixed selection on
     * the external files table.
     */
    private void testQuery() {
        String[] selectionArgs = new String[] { "80962", "%image/%", "0" };
        Cursor cursor = mContext.getContentResolver().query(
                Uri.parse("content://media/external/file"), null,
                "_id=? and mime_type like ? and media_type=?", selectionArgs,
                null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            String[] columnNames = cursor.getColumnNames();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                for (int i = 0; i < columnNames.length; i++) {
                    cursor.getColumnIndex(columnNames[i]);
                    Logger.warn(TAG, "index="
                            + i
                            + " && columnName="
                            + columnNames[i]
                            + " && value="
                            + cursor.getString(i));
                }
            }
        }
    }
}
