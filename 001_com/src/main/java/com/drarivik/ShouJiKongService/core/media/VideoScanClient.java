/*
 * Callback side of VideoScannerManager's MediaScannerConnection. It works on the owner's scanner,
 * pendingPaths, pendingScans and videosByPath, and uses pendingPaths as the lock. On connect, it
 * hands every queued path to the scanner and counts each one. On each completion, it takes one off
 * the count and disconnects once nothing is queued or in flight. A completed scan then either
 * broadcasts the original record with zero duration, when the scanner returned no uri, or reads
 * the new media store entry, pushes it to the client as JSON and broadcasts it.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.data.VideoDB;
import com.drarivik.ShouJiKongService.server.v2.PushMessages;
import com.drarivik.ShouJiKongService.server.v2.stub.db.SdcardPath;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.LogUtils;

import org.json.JSONObject;

final class VideoScanClient implements MediaScannerConnection.MediaScannerConnectionClient{

    final VideoScannerManager owner;
    /**
     * 构造函数
     * @param owner
     */
    VideoScanClient(VideoScannerManager owner) {
        this.owner = owner;
    }
	
	/**
	 * MediaScanner连接成功回调
	 */
	@Override
	public final void onMediaScannerConnected() {
		LogUtils.Logger.debug("VideoScannerManager", "onMediaScannerConnected()");
		
		// If the connection has already dropped again, nothing is done and the queue is kept.
		if ( owner.scanner != null && owner.scanner.isConnected()) {
			synchronized (owner.pendingPaths) {
				if ( owner.pendingPaths == null || owner.pendingPaths.size() <= 0){
					// With nothing queued and nothing in flight, the connection is released at
					// once.
					if ( owner.pendingScans <= 0 ){
						owner.scanner.disconnect();
					}
				} else {
					String path = null;
					int list_count = owner.pendingPaths.size();
					for (int index = 0; index < list_count; index++) {
						path = owner.pendingPaths.get(index);
						// Null entries are skipped and not counted, so they never wait for a
						// completion.
						if (path != null) {
							owner.scanner.scanFile(path, PackageUtils.getMimeType(path));
							owner.pendingScans++;
							LogUtils.Logger.debug("VideoScannerManager", "onMediaScannerConnected() path = " + path);
						}
					}
					// The queue is cleared after the loop, so each path is handed to the scanner
					// once.
					owner.pendingPaths.clear();
				} 
			}
		}
	}

	/**
	 * 扫描媒体完成回调，扫描完成后视频信息主动推送
	 */
	@Override
	public final void onScanCompleted(String path, Uri uri) {
		LogUtils.Logger.debug("VideoScannerManager", "onScanCompleted() path = " + (path == null ? "null" : path) + (" uri = ") + (uri == null ? "null" : uri.toString()) );
		VideoInfo info = null;
		// This is the record saved by requestScan for the path; removing it keeps the map from
		// holding finished scans.
		info = owner.videosByPath.remove(path);
		synchronized (owner.pendingPaths) {
			owner.pendingScans--;
			if (( owner.pendingPaths == null || owner.pendingPaths.size() <= 0) && owner.pendingScans <= 0 ) {
				// A count that went below zero, for example after a completion with no matching
				// scanFile, is reset to 0.
				owner.pendingScans = 0;
				if ( owner.scanner != null) 
				{
					owner.scanner.disconnect();
				}
			}

		}
        if(uri == null) {
            //没扫描到此视频
            info.setDuration(0);
            VideoScannerManager.notifyAokAddVideo(owner.context, info);
        } else {
            try {
                VideoInfo videoInfo = new VideoInfo();
                // A fresh VideoInfo is filled from the media store uri, and only pcId is carried
                // over from the queued record.
                VideoDB.getInstance().fillVideoInfo(owner.context, videoInfo, uri);
                videoInfo.setPcId(info.getPcId());

                JSONObject json = new JSONObject();
                json.put("persudo_id", videoInfo.getPcId());
                json.put("id", String.valueOf(videoInfo.getId()));
                // Paths go through toSdcard0Path, and numbers are sent as strings, except
                // isPcPush, which is the int 1.
                json.put("video_file_path", SdcardPath.toSdcard0Path(videoInfo.getPath()));
                json.put("display_name", videoInfo.getDisplay_name());
                json.put("size", String.valueOf(videoInfo.getSize()));
                json.put("type", videoInfo.getMime_type());
                json.put("date", String.valueOf(videoInfo.date_added));
                json.put("duration", String.valueOf(videoInfo.getDuration()));
                json.put("resolution", videoInfo.getResolution());
                json.put("thumbnail_path", SdcardPath.toSdcard0Path(videoInfo.getThumb_path()));
                json.put("isPcPush", 1);
                JSONObject result = JsonResults
                        .buildResultWithData(true, json);
                LogUtils.Logger.debug("VideoScannerManager", "onScanCompleted() json = " + result.toString() + " cmd = 4356");
                PushMessages.pushAddVideoResult2(result);
                VideoScannerManager.notifyAokAddVideo(owner.context, videoInfo);
            } catch (Exception e) {
                // Any failure is logged, and the steps after it are skipped, so the push or the
                // broadcast may not happen.
                LogUtils.Logger.logException("VideoScannerManager", e);
            }


        }
	}
}
