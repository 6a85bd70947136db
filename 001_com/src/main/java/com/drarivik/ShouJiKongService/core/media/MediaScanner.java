/*
 * Runs the platform media scanner over a list of paths and reports the resulting image or video
 * entries over the socket. startScan stores the paths and type and connects.
 * onMediaScannerConnected then requests a scan for each path. Each onScanCompleted call loads the
 * media record by the id at the end of the returned URI, adds it to resultArray and persists the
 * id. A counter shared across callbacks decides when every path is done; at that point it
 * disconnects, sends the accumulated list for add scans plus a final result, and resets for reuse.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.data.ImageDB;
import com.drarivik.ShouJiKongService.core.data.VideoDB;
import com.drarivik.ShouJiKongService.prefs.ExportImagePreferences;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private static final String TAG = "MediaScanner";

	private Context context = null;
	private MediaScannerConnection connection = null;
	private MediaScannerType scanType = null;
	private ArrayList<String> paths = null;
	/**
	 * Holds the colon-separated ids saved so far; saveScannedId reloads it from preferences
	 * whenever a value is stored there.
	 */
	private StringBuffer idBuffer = new StringBuffer();
	/**
	 * Counts callbacks, including failed and null-path ones, so the batch finishes once it reaches
	 * paths.size().
	 */
	private int completedCount = 0;
	/**
	 * Accumulates entries across callbacks and is replaced with a new array only after the batch
	 * completes.
	 */
	private JSONArray resultArray = new JSONArray();
	/**
	 * Set per callback to "image" or "video" and checked at batch end to choose which list message
	 * to send.
	 */
	private String mediaType = "";

	public MediaScanner(final Context context) {
		this.context = context;
	}

	public final void startScan(final ArrayList<String> paths, final MediaScannerType type) {
		Logger.verbose(TAG, "startScanner!");
		this.scanType = type;
		this.paths = paths;
		// paths and scanType must be set before connecting, because the connected callback reads
		// paths straight away.
		this.connection = new MediaScannerConnection(this.context, this);

		if (this.connection != null) {
			this.connection.connect();
		}
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		try {
			Logger.debug(TAG, "onScanCompleted !path=" + path + " uri="
					+ uri);
			if (this.scanType == MediaScannerType.ADDIMAGE
					|| this.scanType == MediaScannerType.RECOVERIMAGE) {
				this.mediaType = "image";
				if (uri != null) {
					final String strUri = uri.toString();
					final int startIndex = strUri.lastIndexOf('/');
					final int endIndex = strUri.length();
					final String strID = strUri
							.substring(startIndex + 1, endIndex);
					final long nID = Long.valueOf(strID).longValue();

					Logger.info(TAG, "onScanCompleted !nID="
							+ nID);

					final ImageInfo imageInfo = ImageDB.getInstance()
							.loadImageInfoFromFiles(nID, this.context);

					if (imageInfo != null
							&& imageInfo.getPath() != null) {
						final JSONObject result = new JSONObject();
						final JSONObject value = new JSONObject();
						value.put("id", "" + imageInfo.getId());
						value.put("path", imageInfo.getPath());
						// Each image reply carries the whole array so far, so the second scan
						// sends both entries.
						this.resultArray.put(value);

						result.put("result_list", this.resultArray);
						Logger.debug(TAG, "result:" + result.toString());

						saveScannedId(imageInfo.getId());

						if (this.scanType == MediaScannerType.ADDIMAGE) {
							SocketUtils.sendString(
									24580, result.toString());
							Logger.debug(
									TAG,
									"onScanCompleted ! send MEDIA_ADD_IMG_FILE message!");

						} else if (this.scanType == MediaScannerType.RECOVERIMAGE) {

							SocketUtils.sendString(24581,
									result.toString());
							Logger.debug(
									TAG,
									"onScanCompleted ! send RECOVERIMAGE message!");

						}

					}
				}

			} else if (this.scanType == MediaScannerType.ADDVIDEO
					|| this.scanType == MediaScannerType.RECOVERVIDEO) {
				this.mediaType = "video";
				Uri videoUri = VideoDB.externalContentUri;
				if (uri != null) {
					final String strUri = uri.toString();
					final int startIndex = strUri.lastIndexOf('/');
					final int endIndex = strUri.length();
					final String strID = strUri
							.substring(startIndex + 1, endIndex);
					final long nID = Long.valueOf(strID).longValue();

					// A URI containing "internal" selects the internal video table; any other URI
					// selects the external one.
					if (strUri.contains("internal")) {
						videoUri = VideoDB.internalContentUri;
					} else {
						videoUri = VideoDB.externalContentUri;
					}
					Logger.info(TAG, "onScanCompleted !nID="
							+ nID);

					final VideoInfo value = VideoDB
							.getInstance().getVideoInfoByIdFromUri(nID,
									videoUri,
									this.context);

					if (value != null
							&& value.getPath() != null) {
						final JSONObject json = new JSONObject();
						json.put("id", "" + value.getId());
						json.put("date", "" + value.getDate_modified());
						json.put("file_path", value.getPath());
						json.put("size", "" + value.getSize());
						json.put("display_name", value.getDisplay_name());
						json.put("duration", value.getDuration());
						json.put("thumbnail_path", value.getThumb_path());
						this.resultArray.put(json);

						saveScannedId(value.getId());

						if (this.scanType == MediaScannerType.ADDVIDEO) {
							// Video entries are only collected here and are sent together when the
							// batch finishes.
							Logger.debug(
									TAG,
									"onScanCompleted ! send MEDIA_ADD_VIDEOS message!");

						}

					}
				}
			}
		} catch (Exception e) {
			Logger.debug(TAG, e.toString());
		} finally {
			// Runs even after an exception, so a failed path still counts toward finishing the
			// batch.
			this.completedCount = this.completedCount + 1;
			if (this.completedCount >= this.paths.size()) {

				if (this.connection != null && this.connection.isConnected()) {
					this.connection.disconnect();
				}

				this.connection = null;
				this.completedCount = 0;
				final JSONObject result = new JSONObject();
				final JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("result_list", this.resultArray);
					result.put("result", 0);
				} catch (JSONException e1) {
					Logger.debug(TAG, e1.toString());
				}

				if (this.mediaType.equals("image") && this.scanType == MediaScannerType.ADDIMAGE) {
					// 发送图片刷新的数据给上位机.
					SocketUtils.sendString(24580,
							jsonObj.toString());
				} else if (this.mediaType.equals("video")
						&& this.scanType == MediaScannerType.ADDVIDEO) {
					// 发送视频刷新的数据给上位机.
					SocketUtils.sendString(
							24641, jsonObj.toString());
				}
				// Sent for every scan type at batch end; recover scans get only this message, not
				// the list.
				SocketUtils.sendString(24625, result.toString());
				this.resultArray = new JSONArray();
			}

		}

	}

	@Override
	public final void onMediaScannerConnected() {
		Logger.verbose(TAG, "onMediaScannerConnected!");

		if (this.paths.isEmpty()) {
			// An empty list or a null path still produces a callback, so the counter can reach its
			// end and the batch closes. For an empty list, 1 >= 0 finishes at once.
			onScanCompleted(null, null);
		}
		for (final String path : this.paths) {
			if (path == null) {
				onScanCompleted(null, null);
			} else if (this.connection != null) {
				this.connection
						.scanFile(path, PackageUtils.getMimeType(path));
			}
		}
	}

	private void saveScannedId(final long id) {
		// A stored value replaces the in-memory buffer before appending. For example, stored "12:"
		// plus id 15 becomes "12:15:".
		if (ExportImagePreferences.getString(
				ExportImagePreferences.idKey, "")
				.length() > 0) {
			this.idBuffer = new StringBuffer(
					ExportImagePreferences.getString(
							ExportImagePreferences.idKey, ""));
		}
		this.idBuffer.append(id + ":");
		ExportImagePreferences.putString2(
				ExportImagePreferences.idKey,
				this.idBuffer.toString());
	}
}
