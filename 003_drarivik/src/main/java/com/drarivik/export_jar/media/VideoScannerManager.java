/*
 * A process-wide singleton asks Android's media scanner to index video files and keeps the
 * bookkeeping its callback client needs. requestScan stores the VideoInfo by path, then scans at
 * once if connected, or queues the path and connects. VideoScanConnectionClient drains that queue
 * on connect, counts completions and disconnects when idle. notifyAokAddVideo broadcasts the
 * video's details and is called from the client.
 */
package com.drarivik.export_jar.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoScannerManager {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile VideoScannerManager instance = null;

    Context context = null;
    MediaScannerConnection scanner = null;

    /**
     * Scans issued and not yet completed; changed while holding the pendingPaths monitor.
     */
    volatile int pendingScans = 0;
    /**
     * Paths waiting for the connection; this list also serves as the lock for all scan
     * bookkeeping.
     */
    ArrayList<String> pendingPaths = new ArrayList<String>();

    /**
     * Keyed by path, so a second request for the same path replaces the earlier info.
     */
    HashMap<String, VideoInfo> scannedVideos = new HashMap<String, VideoInfo>();

    private VideoScanConnectionClient connectionClient = null;

    private VideoScannerManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static final VideoScannerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoScannerManager.class) {
                if (instance == null) {
                    instance = new VideoScannerManager(context);
                }
            }
        }
        return instance;
    }

    static void notifyAokAddVideo(Context context, VideoInfo info) {
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent("com.drarivik.sjk.addvideo");
        intent.putExtra("media_name", info.getDisplay_name());
        intent.putExtra("media_path", info.getPath());
        intent.putExtra("media_size", info.getSize());
        intent.putExtra("media_duration", info.getDuration());
        // The thumbnail extra is added only when a path exists.
        if (info.getThumb_path() != null) {
            intent.putExtra("media_thumbnail", info.getThumb_path());
        }
        intent.putExtra("media_create_time", info.getDate_added());
        intent.putExtra("media_category", "video");
        context.sendBroadcast(intent);
        AppLog.Logger.info("VideoScannerManager", "notifyAokAddVideo() sendBroadCast intent = " + intent.toString());
    }
    
    /**
     * The scanner object itself is kept, so a later requestScan reuses it instead of creating a
     * new one.
     */
    public final void release(){
        if(scanner!=null&&scanner.isConnected()){
            scanner.disconnect();
        }
        if(this.pendingPaths!=null){
            this.pendingPaths.clear();
        }
    }

    public final void requestScan(VideoInfo info) {
        if (context == null || info == null) {
            return;
        }

        // Client and connection are created lazily, once, under the same lock that guards the
        // queue.
        synchronized (pendingPaths) {
            if (connectionClient == null) {
                connectionClient = new VideoScanConnectionClient(this);
            }
            if (scanner == null) {
                scanner = new MediaScannerConnection(context, connectionClient);
            }
        }
        String path = info.getPath();
        synchronized (pendingPaths) {
            scannedVideos.put(path, info);
            // When connected, the file is scanned and counted at once; otherwise connect is
            // requested and the path is queued. That happens inside the lock, so
            // onMediaScannerConnected, which waits for it, always sees the path.
            if (scanner.isConnected()) {
                String mineType = AppHelper.getMimeType(path);
                scanner.scanFile(path, mineType);
                pendingScans++;
                AppLog.Logger.info("VideoScannerManager", "requestScanVideo()  path = " + path);
            } else {
                scanner.connect();
                pendingPaths.add(path);
            }
            AppLog.Logger.info("VideoScannerManager", "requestScanVideo() request connect");
        }
    }
}
