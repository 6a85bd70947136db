/*
 * Singleton that asks the Android media scanner to index video files, and keeps the state
 * VideoScanClient needs to finish each scan. requestScan stores the VideoInfo by path, then either
 * scans at once if the connection is up, or connects and queues the path for VideoScanClient to
 * flush. pendingPaths serves as the lock for the shared fields, and notifyAokAddVideo broadcasts a
 * finished video to other components.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 媒体扫描类
 *
 */
public class VideoScannerManager {
	/**
	 * This is volatile so the double-checked getInstance sees a fully built object.
	 */
	private static volatile VideoScannerManager instance = null;
	Context context = null;
	MediaScannerConnection scanner = null;

	volatile int pendingScans = 0;
	ArrayList<String> pendingPaths = new ArrayList<String>();
	/**
	 * Keyed by file path, so a second request for the same path replaces the first record.
	 */
	HashMap<String, VideoInfo> videosByPath = new HashMap<String, VideoInfo>();

	private VideoScanClient scanClient = null;

	/**
	 * 广播通知新增视频
	 * @param context
	 * @param info
	 */
	static void notifyAokAddVideo(Context context, VideoInfo info) {
		if (context == null || info == null) {
			return;
		}
		Intent intent = new Intent("com.drarivik.sjk.addvideo");
		intent.putExtra("media_name", info.getDisplay_name());
		intent.putExtra("media_path", info.getPath());
		intent.putExtra("media_size", info.getSize());
		intent.putExtra("media_duration", info.getDuration());
		// The thumbnail extra is left out when there is no thumbnail path.
		if (info.getThumb_path() != null) {
			intent.putExtra("media_thumbnail", info.getThumb_path());
		}
		intent.putExtra("media_create_time", info.getDate_added());
		intent.putExtra("media_category", "video");
		context.sendBroadcast(intent);
		LogUtils.Logger.debug("VideoScannerManager", "notifyAokAddVideo() sendBroadCast intent = " + intent.toString());
	}

	/**
	 * 以单例方式获取VideoScannerManager对象
	 * @param context
	 * @return
	 */
	public final static VideoScannerManager getInstance(Context context){
		// Only the first caller's context is kept, and later ones are ignored.
		if(VideoScannerManager.instance == null){
			synchronized(VideoScannerManager.class){
				if(VideoScannerManager.instance == null){
					VideoScannerManager.instance = new VideoScannerManager(context);
				}
			}
		}
		return VideoScannerManager.instance;
	}

	/**
	 * 构造函数
	 * @param context
	 */
	private VideoScannerManager(Context context){
		this.context = context;
	}
	
	/**
	 * 扫描媒体
	 * @param info
	 */
	public final void requestScan(VideoInfo info) 
	{
		// With no context nothing can be scanned or broadcast, so the request is dropped.
		if ( context == null || info == null ){
			return;
		}
		
		synchronized (pendingPaths){
			if (scanClient == null) {
				scanClient = new VideoScanClient(this);
			}

			if ( scanner == null){
				scanner = new MediaScannerConnection(context, scanClient);
			}
		}

		String path = info.getPath();
		synchronized (pendingPaths){
			videosByPath.put(path, info);
			if (scanner.isConnected()) {
				scanner.scanFile(path, PackageUtils.getMimeType(path));
				pendingScans++;
				LogUtils.Logger.debug("VideoScannerManager", "requestScanVideo()  path = " + path);
			} else {
				// Until the connection is up, each path waits in pendingPaths and is not counted
				// in pendingScans. VideoScanClient counts it when it flushes the queue.
				scanner.connect();
				pendingPaths.add(path);
			}
			LogUtils.Logger.debug("VideoScannerManager", "requestScanVideo() request connect");
		}
	}
}
