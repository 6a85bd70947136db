/*
 * Keeps the image list held by MediaDataSource in step with the device media store, and delivers
 * the albums built from it to one listener on the main thread. A content observer debounces store
 * changes into a main-thread message that runs asyncQueryAlbums(true), which reloads the list on a
 * background thread and posts albums back. A follow-up thread drops images whose files are gone,
 * reposts albums, has the media scanner scan the missing paths and starts a low-priority thumbnail
 * fetch. The instance monitor serializes reloads and list writes, LOCK guards the listener, and a
 * version counter keeps a stale check from overwriting a newer list.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.OnMediaQueryResultListener;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.PreviewAbleBean;

import java.util.ArrayList;
import java.util.List;

public class ImageProcessorNew implements MediaScannerConnection.MediaScannerConnectionClient, MediaProcessor {
    /**
     * Message codes handled by QueryHandler: a debounced store change, and a finished album list
     * carried in Message.obj.
     */
    private static final int MSG_MEDIA_DB_CHANGE = 3;
    private static final int MSG_IMAGE_ALBUM_QUERY_FINISH = 4;

    private static final String TAG = "ImageProcessorNew";
    private static ImageProcessorNew sInstance;

    /**
     * Built with a null handler, and its onChange only posts a delayed message to mHandler.
     */
    private ImageDbObserver mMediaDbObserver;//内容监听
    static final Object LOCK = new Object();
    OnMediaQueryResultListener mOnMediaQueryResultListener;
    /**
     * Images found missing by the latest existence check; the check thread fills it and the
     * scanner thread reads it, each time under the list's own monitor.
     */
    List<PreviewAbleBean> mNotExistsMediaList = new ArrayList<>();
    /**
     * True only after an existence check finds every file present; set back to false whenever a
     * new check starts.
     */
    boolean mAllMediaExists = false;
    /**
     * Whether an existence check has been started for the current list; each reload clears it, so
     * that run starts a fresh check, while plain queries that follow skip it.
     */
    boolean mCheckMediaExist = false;
    /**
     * Incremented each time the list is reloaded from the media store. Guarded by the instance
     * monitor.
     */
    int mImageListVersion = 0;

    MediaScannerConnection mMediaScannerConnection;

    Context mContext = KApplication.getInstance();
    /**
     * Bound to the main looper, so album results reach the listener on the UI thread and observer
     * reload requests pass through it before their worker thread starts.
     */
    Handler mHandler = new QueryHandler(Looper.getMainLooper());

    /**
     * The first call builds the instance and so registers the media-store observer.
     */
    public static ImageProcessorNew getInstance() {
        if (sInstance == null) {
            sInstance = new ImageProcessorNew();
        }
        return sInstance;
    }

    private ImageProcessorNew() {
        initDdObserver();
    }

    private void initDdObserver() {
        mMediaDbObserver = new ImageDbObserver(null);
        // notifyForDescendants is true, so changes to single image rows under this URI also reach
        // onChange.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mMediaDbObserver);
    }

    public boolean isAllMediaExists() {
        return mAllMediaExists;
    }

    @Override
    public void setOnMediaQueryResultListener(OnMediaQueryResultListener listener) {
        synchronized (LOCK) {
            mOnMediaQueryResultListener = listener;
        }
    }

    @Override
    public void asyncQueryAlbums() {
        // Reports albums from the cached list without reloading it from the store.
        asyncQueryAlbums(false);
    }

    /**
     * 查询相册列表
     */
    public void asyncQueryAlbums(final boolean updateAllMedias) {
        // The whole body runs under the instance monitor, so a reload never interleaves with
        // another reload or with an existence check's snapshot and version read.
        new Thread() {
            @Override
            public void run() {
                synchronized (ImageProcessorNew.this) {
                    Logger.debug(TAG, "asyncQuryAlbumList enter");
                    if(updateAllMedias) {
                        // The version is bumped before merging so a running existence check finds
                        // itself stale, and the flag is cleared so a new check starts below;
                        // updateImageList only adds unseen paths, leaving removal of vanished
                        // files to that check.
                        mCheckMediaExist = false;
                        mImageListVersion++;
                        List<ImageBean> newImageList = ImageProvider.queryAllImage(mContext);
                        MediaDataSource.getInstance().updateImageList(newImageList);
                    }
                    List<ImageBean> imageList = MediaDataSource.getInstance().getImageList();

                    // The listener is copied under LOCK and albums are built only if one is set;
                    // delivery on the main thread rereads the field, so a listener cleared
                    // meanwhile gets nothing.
                    OnMediaQueryResultListener listener;
                    synchronized (LOCK) {
                        listener = mOnMediaQueryResultListener;
                    }
                    if (listener != null) {
                        List<AlbumBean> albums = ImageProvider.queryImageAlbumList(mContext, imageList, false);
                        for(AlbumBean album: albums){
                            album.updateSelectedCount();
                        }
                        Message message = mHandler.obtainMessage(MSG_IMAGE_ALBUM_QUERY_FINISH, albums);
                        mHandler.sendMessage(message);
                    }
                    // Runs on the first query and after each reload; later plain queries find the
                    // flag set and skip the check.
                    if (!mCheckMediaExist) {
                        mCheckMediaExist = true;
                        mAllMediaExists = false;
                        asyncCheckMediaExist();
                    }
                }
            }
        }.start();
    }

    /**
     * 异步检测图片文件是否存在
     */
    final void asyncCheckMediaExist() {
        new Thread() {
            @Override
            public void run() {
                Logger.debug(TAG, "[asyncCheckMediaExist] enter ");
                List<ImageBean> newImageList = new ArrayList<>();
                // Emptied first so the scanner only sees paths found by this run.
                synchronized (mNotExistsMediaList) {
                    mNotExistsMediaList.clear();
                }
                List<ImageBean> oldImageList = new ArrayList<>();
                int version;
                // The list and version are captured under the monitor, and the file checks then
                // run without holding it, so a reload can proceed meanwhile.
                synchronized (ImageProcessorNew.this) {
                    version = mImageListVersion;
                    List<ImageBean> temp = MediaDataSource.getInstance().getImageList();
                    if (temp != null) {
                        oldImageList.addAll(temp);
                    }
                }
                if (oldImageList.size() > 0) {
                    for (ImageBean i : oldImageList) {
                        if (i != null) {
                            if (i.exists()) {
                                newImageList.add(i);
                            } else {
                                synchronized (mNotExistsMediaList) {
                                    mNotExistsMediaList.add(i);
                                }
                            }
                        }
                    }
                }
                Logger.debug(TAG, "[asyncCheckMediaExist] oldImageList.size=" + oldImageList.size() + " && newImageList.size=" + newImageList.size());
                // Sizes differ when any entry was dropped, either as a missing file or as a null.
                if (newImageList.size() != oldImageList.size()) {//如果大小不一致
                    boolean current;
                    synchronized (ImageProcessorNew.this) {
                        // Example: the check reads version 3 and a store change then reloads and
                        // bumps it to 4; 3 != 4, so the filtered list is discarded and the thread
                        // returns before fetching thumbnails.
                        current = version == mImageListVersion;
                        if (current) {
                            MediaDataSource.getInstance().setImageList(newImageList);
                        }
                    }
                    if (!current) {
                        // The list was reloaded meanwhile; the check started by that reload
                        // takes over.
                        return;
                    }
                    OnMediaQueryResultListener listener;
                    synchronized (LOCK) {
                        listener = mOnMediaQueryResultListener;
                    }
                    if (listener != null) {
                        List<AlbumBean> albums = ImageProvider.queryImageAlbumList(mContext, newImageList, false);
                        for(AlbumBean album: albums){
                            album.updateSelectedCount();
                        }
                        Message message = mHandler.obtainMessage(MSG_IMAGE_ALBUM_QUERY_FINISH, albums);
                        mHandler.sendMessage(message);
                    }
                    int count;
                    synchronized (mNotExistsMediaList) {
                        count = mNotExistsMediaList.size();
                    }
                    // Only missing paths go to the scanner; when the list shrank only by nulls, no
                    // scan starts.
                    if (count > 0) {
                        startScan();
                    }
                } else {
                    // Nothing was dropped, so the list stays as it is and the flag records that
                    // all files exist.
                    mAllMediaExists = true;
                }
                //异步获取缩略图
                asyncGetMediaThumbnail();
            }
        }.start();
    }

    final void asyncGetMediaThumbnail(){
        // Copies the list under the monitor, then fetches thumbnail paths in batches without
        // holding it.
        Thread thumbThread = new Thread() {
            @Override
            public void run() {
                List<ImageBean> oldImageList = new ArrayList<>();
                synchronized (ImageProcessorNew.this) {
                    List<ImageBean> temp = MediaDataSource.getInstance().getImageList();
                    if (temp != null) {
                        oldImageList.addAll(temp);
                    }
                }
                ImageProvider.getThumbnailPathInBatches(mContext,oldImageList);
            }
        };
        // Priority 3 on Java's 1 to 10 scale, below the default of 5, so thumbnail work yields to
        // the query and check threads.
        thumbThread.setPriority(Thread.MIN_PRIORITY + 2);
        thumbThread.start();
    }

    /**
     * 启动媒体扫描器
     */
    final void startScan(){
        // The connection is created once and reused; an open one is disconnected first, so each
        // call starts a new session and a new onMediaScannerConnected callback.
        if(mMediaScannerConnection == null){
            mMediaScannerConnection = new MediaScannerConnection(mContext,this);
        }
        Logger.debug(TAG,"[startScan] mMediaScannerConnection.connect()");
        synchronized(mMediaScannerConnection){
            if(mMediaScannerConnection.isConnected()){
                mMediaScannerConnection.disconnect();
            }
            mMediaScannerConnection.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // Scanning runs on a new thread over a copy of the missing list, so the callback returns
        // at once; each path is requested only while the connection is up, a failed request is
        // printed and the loop goes on, and the connection is closed at the end.
        if(mMediaScannerConnection != null){
            new Thread(){
                @Override
                public void run() {
                    List<PreviewAbleBean> list = new ArrayList<>();
                    synchronized(mNotExistsMediaList){
                        list.addAll(mNotExistsMediaList);
                    }
                    for(PreviewAbleBean bean: list){
                        Logger.debug(TAG,"[onMediaScannerConnected] scanFile path="+bean.getPath());
                        if(mMediaScannerConnection.isConnected()){
                            try{
                                mMediaScannerConnection.scanFile(bean.getPath(), null);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // Closed under the same monitor that startScan uses, so this disconnect cannot
                    // interleave with a reconnect.
                    synchronized(mMediaScannerConnection){
                        mMediaScannerConnection.disconnect();
                    }
                }
            }.start();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Completion is only logged; no list or album is updated from scan results.
        Logger.info(TAG,"path="+path+" && uri="+uri);
    }

    /**
     * 媒体库内容监听
     */
    class ImageDbObserver extends ContentObserver {
        public ImageDbObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {//更新相册信息
            Logger.debug(TAG, "image db onChange:" + selfChange);
            // Debounce: each change removes any pending reload and schedules one 2000 ms later, so
            // changes at 0, 500 and 1200 ms give a single reload at about 3200 ms.
            mHandler.removeMessages(MSG_MEDIA_DB_CHANGE);
            mHandler.sendEmptyMessageDelayed(MSG_MEDIA_DB_CHANGE, 2000);
        }
    }

    class QueryHandler extends Handler {
        public QueryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MEDIA_DB_CHANGE:
                    Logger.debug(TAG, "MSG_MEDIA_DB_CHANGE");
                    // Reloads from the store and rebuilds albums on a background thread.
                    asyncQueryAlbums(true);
                    break;
                case MSG_IMAGE_ALBUM_QUERY_FINISH:
                    // Reads the field directly on the main thread; msg.obj is the album list
                    // posted by a query or by an existence check.
                    if(mOnMediaQueryResultListener != null) {
                        List<AlbumBean> lst = (List<AlbumBean>) msg.obj;
                        mOnMediaQueryResultListener.onMediaQueryFinish(true, lst);
                    }
                    break;
            }
        }
    }
}
