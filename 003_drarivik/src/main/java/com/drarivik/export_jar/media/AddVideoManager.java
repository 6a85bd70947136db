/*
 * Receives queued video files and registers them in the app's video records, then reports each
 * outcome. Work reaches doAction through the BaseQueueManager parent with a VideoInfo. doAction
 * first resolves where the file actually is with findVideoPath, retrying briefly. It then looks up
 * the file's MediaStore id with queryVideoId. A found id fills the video record, pushes a JSON
 * result and sends a broadcast; a missing id hands the file to VideoScannerManager and sends no
 * reply yet. A single shared instance is created lazily.
 */
package com.drarivik.export_jar.media;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarivik.export_jar.datamanager.db.VideoDB;
import com.drarivik.export_jar.framework.file.BaseQueueManager;
import com.drarivik.export_jar.manager.CMsgPushManager;
import com.drarivik.export_jar.manager.StoragePathUtils;
import com.drarivik.export_jar.manager.VideoManager;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.ResponseBuilder;

import java.io.File;

import org.json.JSONObject;

/**
 * 端上来视频文件接收和添加的队列管理
 *
 */
public class AddVideoManager extends BaseQueueManager {

	/**
	 * volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance to another thread.
	 */
	private static volatile AddVideoManager instance = null;

	private final String tag;

	private AddVideoManager() {
		tag = "AddVideoManager";
	}

	public final static AddVideoManager getInstance() {
		if (instance == null) {
			synchronized (AddVideoManager.class) {
				if (instance == null) {
					instance = new AddVideoManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 在指定位置检查视频是否存在
	 * 
	 * @param oldPath
	 *            路径1
	 * @param display_name
	 *            文件名，如“ABC.mp4”
	 * @return 找到的路径，找不到时为null
	 */
	private static String findVideoPath(String oldPath, String display_name) {
		// Makes up to 5 passes with 500 ms pauses, so it waits at most about 2 s in total. Once a
		// path is found, the later passes skip the directory search and the sleep. The value
		// returned is null only if all 5 passes fail.
		String foundPath = null;
		int maxTryCount = 5;

		for (int i = 0; i < maxTryCount; i++) {
			// 先检查路径1
			if (oldPath != null && new File(oldPath).exists()) {
				foundPath = oldPath;
			}

			// 在所有app存储路径的video目录下查找同名视频。
			// 如果同一个视频存储了两份，只能返回第一个找到的。
			if (foundPath == null
					&& VideoManager.getInstance().storageDirs != null
					&& display_name != null) {
				// Each candidate path is "<storageDir>/video/<display_name>". For example,
				// "/mnt/sdcard" and "ABC.mp4" give "/mnt/sdcard/video/ABC.mp4".
				for (String p : VideoManager.getInstance().storageDirs) {
					if (p != null) {
						StringBuilder sb = new StringBuilder(p)
								.append("/video/").append(display_name);
						File tmpFile = new File(sb.toString());
						if (tmpFile.exists()) {
							foundPath = tmpFile.getAbsolutePath();
							break;
						}
					}
				}
			}

			// 到这里还找不到的话，可能是视频文件的刷新还未完成，等待片刻后重新尝试。
			if (foundPath == null && i < (maxTryCount - 1)) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
		}
		return foundPath;
	}

	/**
	 * 从系统数据库查询新增的视频文件
	 * 
	 * @return 数据库中的video id，查不到时为-1
	 */
	private static long queryVideoId(Context context, VideoInfo info) {
		long video_id = -1;
		if (context == null || info == null || info.getPath() == null) {
			return video_id;
		}

		String video_path = info.getPath();
		// Matches the DATA column exactly against the full path. A path that differs in any
		// character, such as a different storage mount name, finds nothing and leads to a rescan.
		Uri query_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projections = new String[] { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA };
		String selection = MediaStore.Video.Media.DATA + "=?";
		String[] selection_args = new String[] { video_path };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(query_uri, projections,
					selection, selection_args, null);
			// Only the first matching row is used. The 0 return value of the non-null check lets
			// the caller's "> 0" test treat a zero id like -1.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				video_id = cursor.getLong(0);
			}
		} catch (Exception e) {
			// 吃异常
			AppLog.Logger.exception("AddVideoManager", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
				}
			}
		}
		return video_id;
	}

	/**
	 * 添加视频到媒体数据库
	 */
	@Override
	public boolean doAction(Object data, Context context) {
		// 数据检查
		if (data == null || context == null || !(data instanceof VideoInfo)) {
			// Returns false only for unusable input, a null path, or an exception below. A file
			// that is not found still counts as handled and returns true.
			return false;
		}
		boolean doActionFirstOk = false;
		VideoInfo info = (VideoInfo) data;
		final String old_path = info.getPath();
		final String display_name = info.getDisplay_name();
		
		if (null == old_path) {
			return doActionFirstOk;
		}
		
		try {
			// 查找文件
			String newVideoPath = findVideoPath(old_path, display_name);
			// 如果能找到文件，更新path
			if (newVideoPath != null) {
				// The info now carries the resolved path, so the size, the MediaStore lookup and
				// the JSON below all use the real location.
				info.setPath(newVideoPath);
			}
			// 是否需要广播添加结果
			boolean needNotify = false;
			// 添加结果：0 已添加，1 需要重新扫描，2 找不到文件
			int result;
			if (newVideoPath != null) {
				File file = new File(newVideoPath);
				if (file.exists()) {
					// 如果文件存在，设置视频大小信息
					info.setSize(file.length());
					long video_id = queryVideoId(context, info);
					// Only ids greater than 0 count as registered. Both -1 (not found) and 0 go to
					// the rescan branch.
					if (video_id > 0) { // 如果查出id，添加关联数据库
						Uri uri = ContentUris.withAppendedId(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_id);
						VideoDB.fillVideoInfo(context, info, uri);
						needNotify = true;
						result = 0;
					} else { // 如果查不出id，需要重新扫描媒体库
						// The file is not yet in MediaStore. The scan request takes over, and no
						// reply is sent from here in this case.
						VideoScannerManager.getInstance(context).requestScan(info);
						result = 1;
					}
				} else {
					AppLog.Logger.info("AddVideoManager", "doaction() no file 1");
					result = 2;
				}
			} else {
				AppLog.Logger.info("AddVideoManager", "doaction() no file 2");
				result = 2;
			}
			Thread.sleep(5);
			
			// Results 0 and 2 are both pushed to the peer. Only result 0 also sends the broadcast,
			// because only then is needNotify true.
			if (result != 1) { // 如果需要重新扫描，则回复端等扫描完成后再传
				// 返回添加结果
				JSONObject vObject = new JSONObject();
				vObject.put("result", result);
				vObject.put("persudo_id", info.getPcId());
				vObject.put("id", String.valueOf(info.getId()));
				// The file and thumbnail paths are converted with StoragePathUtils.toSdcard0Path
				// before they are sent to the peer.
				vObject.put("video_file_path", StoragePathUtils.toSdcard0Path(info.getPath()));
				vObject.put("display_name", info.getDisplay_name());
				vObject.put("size", String.valueOf(info.getSize()));
				vObject.put("type", info.getMime_type());
				vObject.put("date", String.valueOf(info.date_added));
				vObject.put("duration", String.valueOf(info.getDuration()));
				vObject.put("resolution", info.getResolution());
				vObject.put("thumbnail_path", StoragePathUtils.toSdcard0Path(info.getThumb_path()));
				vObject.put("isPcPush", 1);
				
				JSONObject jsonResult = ResponseBuilder.jsonResult(true,
						vObject);
				AppLog.Logger.info("AddVideoManager",
						"addOneVideo() json = " + jsonResult.toString()
								+ " cmd = 4356");
				CMsgPushManager.pushAddVideoResult(jsonResult);
			
				if (needNotify) {
					this.notifyAokAddVideo(context, info);
				}
			}
			
			Thread.sleep(30);
			doActionFirstOk = true;
		} catch (IllegalArgumentException e) {
			AppLog.Logger.exception("AddVideoManager", e);
		} catch (IllegalStateException e) {
			AppLog.Logger.exception("AddVideoManager", e);
		} catch (Exception e) {
			AppLog.Logger.exception("AddVideoManager", e);
		}
		return doActionFirstOk;
	}

	/**
	 * 发广播通知视频添加结果
	 */
	private void notifyAokAddVideo(Context context, VideoInfo info) {
		// A null context or info is ignored quietly. The broadcast is only sent after a successful
		// registration.
		if (context == null || info == null) {
			return;
		}

		Intent mIntent = new Intent("com.drarivik.sjk.addvideo");
		mIntent.putExtra("media_name", info.getDisplay_name());
		mIntent.putExtra("media_path", info.getPath());
		mIntent.putExtra("media_size", info.getSize());
		mIntent.putExtra("media_duration", info.getDuration());
		// The thumbnail extra is left out when no thumbnail path exists, rather than being sent as
		// null.
		if (info.getThumb_path() != null) {
			mIntent.putExtra("media_thumbnail", info.getThumb_path());
		}
		mIntent.putExtra("media_create_time", info.getDate_added());
		mIntent.putExtra("media_category", "video");
		context.sendBroadcast(mIntent);
		AppLog.Logger.info("AddVideoManager", "notifyAokAddVideo() sendBroadCast intent = " + mIntent.toString());

	}
}
