/*
 * Acts as the callback side of VideoScannerManager's MediaScannerConnection. When the connection
 * comes up, it scans the paths queued while disconnected. As each scan finishes, it lowers the
 * outstanding count, disconnects once nothing is queued or outstanding, and reports the new video.
 * For a scan that produced a media-store uri, it pushes a JSON result built from the database row
 * and sends a broadcast; otherwise it sends only the broadcast.
 */
package com.drarivik.export_jar.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.datamanager.db.VideoDB;
import com.drarivik.export_jar.manager.CMsgPushManager;
import com.drarivik.export_jar.manager.StoragePathUtils;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.ResponseBuilder;

import org.json.JSONObject;

final class VideoScanConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Shares the scanner, pendingPaths, pendingScans and scannedVideos with the manager.
     */
    final VideoScannerManager owner;
    
    VideoScanConnectionClient(VideoScannerManager owner){
        this.owner = owner;
    }
    
    @Override
    public final void onMediaScannerConnected() {
        AppLog.Logger.info("VideoScannerManager", "onMediaScannerConnected()");
        // A callback that arrives after the scanner was dropped or disconnected is ignored.
        if (owner.scanner == null || !owner.scanner.isConnected()) {
            return;
        }
        // This is the monitor requestScan also holds, so no path can be added between scanning the
        // queue and clearing it.
        synchronized (owner.pendingPaths) {
            if (owner.pendingPaths != null && owner.pendingPaths.size() > 0) {
                int listSize = owner.pendingPaths.size();
                for (int i = 0; i < listSize; i++) {
                    String path = owner.pendingPaths.get(i);
                    if (path != null) {
                        String mineType = AppHelper.getMimeType(path);
                        owner.scanner.scanFile(path, mineType);
                        // Each issued scan is counted so onScanCompleted can tell when the last
                        // one has finished.
                        owner.pendingScans++;
                        AppLog.Logger.info("VideoScannerManager", "onMediaScannerConnected() path = " + path);
                    }
                }
                owner.pendingPaths.clear();
            } else {
                // With nothing queued and nothing outstanding, the connection is closed right
                // away.
                if (owner.pendingScans <= 0) {
                    owner.scanner.disconnect();
                }
            }
        }
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        AppLog.Logger.info("VideoScannerManager", "onScanCompleted() path = " + (path == null ? "null" : path)
                + " uri = " + (uri == null ? "null" : uri.toString()));
        // Looked up by the same path string that requestScan stored the request under.
        VideoInfo scannedVideo = owner.scannedVideos.remove(path);

        synchronized (owner.pendingPaths) {
            owner.pendingScans--;
            // Disconnects only when the queue is empty and no scans remain, and it resets the
            // count to zero; with two scans issued, the first completion leaves 1 and the second
            // reaches 0 and disconnects.
            if ((owner.pendingPaths == null || owner.pendingPaths.size() <= 0) && owner.pendingScans <= 0) {
                owner.pendingScans = 0;
                if (owner.scanner != null) {
                    owner.scanner.disconnect();
                }
            }
        }
        
        // A null uri means the scanner did not index the file, so the requested info is broadcast
        // with its duration set to 0 and no push is sent.
        if (uri == null) {
            scannedVideo.setDuration(0);
            VideoScannerManager.notifyAokAddVideo(owner.context, scannedVideo);
        } else {
            try {
                // A fresh VideoInfo is filled from the media-store row for the uri, and the pcId
                // is carried over from the original request.
                VideoInfo video = new VideoInfo();
                VideoDB.getInstance().fillVideoInfo(owner.context, video, uri);
                video.setPcId(scannedVideo.getPcId());
                JSONObject data = new JSONObject();
                data.put("persudo_id",  video.getPcId());
                data.put("id", String.valueOf(video.getId()));
                // Both file paths are converted with toSdcard0Path before they are sent.
                data.put("video_file_path", StoragePathUtils.toSdcard0Path(video.getPath()));
                data.put("display_name", video.getDisplay_name());
                data.put("size", String.valueOf(video.getSize()));
                data.put("type", video.getMime_type());
                data.put("date", String.valueOf(video.date_added));
                data.put("duration", String.valueOf(video.getDuration()));
                data.put("resolution", video.getResolution());
                data.put("thumbnail_path",
                        StoragePathUtils.toSdcard0Path(video.getThumb_path()));
                data.put("isPcPush", 1);

                JSONObject response = ResponseBuilder.jsonResult(true, data);
                AppLog.Logger.info("VideoScannerManager", "onScanCompleted() json = " + response.toString() + " cmd = 4356");
                CMsgPushManager.pushAddVideoResult(response);
                VideoScannerManager.notifyAokAddVideo(owner.context, video);
            } catch (Exception e) {
                // Because the broadcast is the last step in the try, a failure here skips both the
                // push and the broadcast.
                AppLog.Logger.error("VideoScannerManager", e);
            }
        }
    }
}
