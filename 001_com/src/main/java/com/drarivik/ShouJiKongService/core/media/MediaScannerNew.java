/*
 * Asks the platform media scanner to index a list of files and, for each finished file, looks up
 * the resulting image or video row and appends its id to a stored preference list. For image
 * additions and recoveries it also pushes that row to the client. startScan opens the connection,
 * onMediaScannerConnected queues every non-null path, and onScanCompleted runs once per file and
 * once per null path. When the completion count reaches the size of the path list, it disconnects,
 * resets the count and pushes a final result of 0 unless pushing was switched off.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.data.ImageDB;
import com.drarivik.ShouJiKongService.core.data.VideoDB;
import com.drarivik.ShouJiKongService.prefs.ExportImagePreferences;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.ShouJiKongService.server.v2.PushHub;
import com.drarivik.ShouJiKongService.server.v2.SessionTracker;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

 public final class MediaScannerNew implements
		MediaScannerConnection.MediaScannerConnectionClient {
	private final Context context;
	private MediaScannerConnection connection;
	private final Packet handler;
	private final IoSession session;
	private final ArrayList<String> paths;
	private final ScannerType scannerType;
	/**
	 * Snapshot of the list size at construction, so paths must not be null or the constructor
	 * throws NullPointerException.
	 */
	private final int pathCount;
	/**
	 * Callbacks seen since the last finished batch, compared against paths.size() in
	 * onScanCompleted.
	 */
	private int scanCount;
	/**
	 * Starts true and is cleared when a per-file push finds no connected session, which then
	 * suppresses the final batch push.
	 */
	private boolean pushEnabled;

	public MediaScannerNew(Context context, ArrayList<String> paths,
			ScannerType scannerType) {
		this.scanCount = 0;
		this.pushEnabled = true;
		this.connection = null;
		this.scannerType = scannerType;
		this.context = context;
		this.session = null;
		this.handler = null;
		this.paths = paths;
		this.pathCount = paths.size();
	}

	/**
	 * Connects only when there is something to scan and no connection yet. The field is never
	 * reset, so later calls on the same instance do nothing.
	 */
	public final void startScan() {
		LogUtils.Logger.verbose("MediaScannerNew", "startScannerByPush!");
		if ((context != null) && (paths != null) && (pathCount > 0)
				&& (connection == null)) {
			connection = new MediaScannerConnection(context, this);
			connection.connect();
		}
	}

	@Override
	public final void onMediaScannerConnected() {
		LogUtils.Logger.verbose("MediaScannerNew", "onMediaScannerConnected!");
		// null entries are counted as finished before any scan starts
		for (String path : paths) {
			if (path == null)
				onScanCompleted(null, null);
		}
		// Each scan runs asynchronously, and its completion arrives later through onScanCompleted
		// with the path and the new content uri.
		Iterator iterator = paths.iterator();
		while (iterator.hasNext()) {
			String str = (String) iterator.next();
			if (str != null)
				connection.scanFile(str, PackageUtils.getMimeType(str));
		}
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		try {
			LogUtils.Logger.debug("MediaScannerNew", "onScanCompleted !path="
					+ path + " uri=" + uri);
			// Image kinds take the else branch below and video kinds take this one. DELIMAGE and
			// DELVIDEO do no lookup and are only counted in finally.
			if ((scannerType != ScannerType.ADDIMAGE)
					&& (scannerType != ScannerType.RECOVERIMAGE)) {
				if ((scannerType == ScannerType.ADDVIDEO)
						|| (scannerType == ScannerType.RECOVERVIDEO)) {
					Uri defaultUri = VideoDB.externalContentUri;
					if (uri != null) {
						String uriString = uri.toString();
						// The row id is the last path segment, so ".../video/media/42" gives 42. A
						// non-numeric segment throws NumberFormatException, which is logged below
						// while the file is still counted.
						long nID = Long.valueOf(uriString.substring(
								uriString.lastIndexOf('/') + 1,
								uriString.length()));
						// The table is chosen by whether the uri text contains "internal".
						Uri contentUri = uriString.contains("internal") ? VideoDB.internalContentUri
								: VideoDB.externalContentUri;
						LogUtils.Logger.info("MediaScannerNew",
								"onScanCompleted !nID=" + nID);
						VideoInfo videoInfo = VideoDB.getInstance()
								.getVideoInfoByIdFromUri(nID, contentUri,
										context);
						if ((videoInfo == null)
								|| (videoInfo.getPath() == null))
							return;
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("id", "" + videoInfo.getId());
						jsonObject.put("date",
								"" + videoInfo.getDate_modified());
						jsonObject.put("file_path", videoInfo.getPath());
						jsonObject.put("size", "" + videoInfo.getSize());
						jsonObject.put("display_name",
								videoInfo.getDisplay_name());
						jsonObject.put("duration", videoInfo.getDuration());
						jsonObject.put("thumbnail_path",
								videoInfo.getThumb_path());
						saveRecordedId(videoInfo.getId());
						if (scannerType == ScannerType.ADDVIDEO) {
							LogUtils.Logger
									.debug("MediaScannerNew",
											"onScanCompleted ! send MEDIA_ADD_VIDEOS message!");
						}else if(scannerType == ScannerType.RECOVERIMAGE){;
						}
					}
				}
			} else if (uri != null) {
				String uriString = uri.toString();
				long nID = Long.valueOf(uriString.substring(uriString
						.lastIndexOf('/') + 1, uriString.length()));
				LogUtils.Logger.info("MediaScannerNew", "onScanCompleted !nID="
						+ nID);
				// An internal-storage image row is copied into the external store, and its new id
				// replaces the original when parsed as positive. For example, internal row 7
				// copied to external row 120 makes nID 120. On any failure the original id stays.
				if (uri.toString().contains("/internal/")) {
					LogUtils.Logger
							.debug("MediaScannerNew",
									"onScanCompleted()  is internal uri = "
											+ uri.toString());
					long tmpId = -1L;
					Uri copyedUri = copyImageUri(uri);
					if (copyedUri != null) {
						try {
							tmpId = ContentUris.parseId(copyedUri);
						} catch (Exception e) {
							LogUtils.Logger.logException("MediaScannerNew", e);
						}
						if (tmpId > 0L)
							nID = tmpId;
					}
					LogUtils.Logger.debug("MediaScannerNew",
							"onScanCompleted() tmpId = " + tmpId);
				}
				// A missing row or one without a path ends this file's handling, but the finally
				// block still counts it.
				ImageInfo ii = ImageDB.getInstance().loadImageInfoFromFiles(
						nID, context);
				if ((ii == null) || (ii.getPath() == null))
					return;
				saveRecordedId(ii.getId());
				if (scannerType == ScannerType.ADDIMAGE) {

					if ((ii == null) && (!pushEnabled)) {
						return;
					}
					// Clearing pushEnabled here only suppresses the final batch push, since this
					// file's message below is still sent.
					if (!SessionTracker.getInstance().isConnected()) {
						pushEnabled = false;
					}
					JSONObject json_data = new JSONObject();
					json_data.put("result_list", ii.AddImgToJsonSuccess());
					// Pushes message type 2050 carrying this image's result list.
					PushHub.getInstance().pushMessage((short) 2050, json_data);
					LogUtils.Logger
							.debug("MediaScannerNew",
									"onScanCompleted ! send MEDIA_ADD_IMG_FILE message!");

				} else if (scannerType == ScannerType.RECOVERIMAGE) {
					if ((ii == null) && (!pushEnabled)) {
						return;
					}
					if (!SessionTracker.getInstance().isConnected()) {
						pushEnabled = false;
					}
					JSONObject json_data = new JSONObject();
					json_data.put("result_list", ii.AddImgToJsonSuccess());
					// Same as the add case, but pushed as message type 2054.
					PushHub.getInstance().pushMessage((short) 2054, json_data);
					LogUtils.Logger
							.debug("MediaScannerNew",
									"onScanCompleted ! send RECOVERIMAGE message!");
				}
			}
		} catch (Exception e) {
			// Exceptions are logged rather than rethrown so the finally block always counts the
			// file and the batch can finish.
			LogUtils.Logger.error("MediaScannerNew", e.toString());
		} finally {
			// once every path has been scanned, disconnect and push the final result
			scanCount += 1;
			// For example, with three paths of which one is null, the null is counted during
			// connection and the scanner's second callback brings the count to 3.
			if (scanCount == paths.size()) {
				if ((connection != null) && (connection.isConnected())) {
					connection.disconnect();
				}
				scanCount = 0;
				JSONObject jsonObject = new JSONObject();
				JSONObject json_data = new JSONObject();
				try {
					jsonObject.put("result", 0);
					json_data.put("data", jsonObject);
				} catch (Exception e2) {
					LogUtils.Logger.error("MediaScannerNew", e2.toString());
				}
				if (pushEnabled) {
					PushHub.getInstance().pushMessage((short) 2052, json_data);
				}
			}
		}
	}

	// appends the id to the colon-separated list kept in the preferences
	private static void saveRecordedId(long id) {
		// Only appends when a non-empty value is already stored. For example, a stored "5:" and id
		// 9 give "5:9:", while an empty stored value leaves the preference unwritten.
		StringBuffer buffer = null;
		if (ExportImagePreferences.getString(
				ExportImagePreferences.idKey, "").length() > 0)
			buffer = new StringBuffer(ExportImagePreferences
					.getString(ExportImagePreferences.idKey, ""));
		if (buffer != null) {
			StringBuffer str = buffer;
			str.append(id + ":");
			ExportImagePreferences.putString2(ExportImagePreferences.idKey,
					str.toString());
		}
	}

	// copies the single row behind the given uri (without its _id) into the external image store
	private Uri copyImageUri(final Uri source) {
		// Returns null without querying when the source uri or context is null.
		if (null != source && null != context) {
			Uri uri = null;
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(source, null, null,
						null, null);
				// Copies only when the query yields exactly one row, otherwise the result stays
				// null.
				if (null != cursor && cursor.getCount() == 1
						&& cursor.moveToFirst()) {
					int columnCount = cursor.getColumnCount();
					ContentValues values = new ContentValues();
					for (int i = 0; i < columnCount; i++) {
						String columnName = cursor.getColumnName(i);
						if (null != columnName && columnName.equals("_id")) {
							continue;
						}
						// Every column except _id is read and stored as a string, whatever its
						// original type.
						String string = cursor.getString(i);
						values.put(columnName, string);
					}
					// The returned uri identifies the new external row and may be null if the
					// insert fails.
					uri = context.getContentResolver().insert(
							ImageDB.EXTERNAL_CONTENT_URI, values);
				}
			} catch (Exception e) {
				// Query or insert failures are logged and give a null result. The cursor is closed
				// either way in finally.
				LogUtils.Logger.logException("MediaScannerNew", e);
			} finally {
				try {
					if (null != cursor) {
						cursor.close();
					}
				} catch (Exception e) {
				}
			}
			return uri;
		} else {
			return null;
		}
	}

	/**
	 * Selects the branch in onScanCompleted. The delete kinds only advance the completion count
	 * there.
	 */
	public enum ScannerType {
		DELIMAGE, ADDIMAGE, RECOVERIMAGE, DELVIDEO, ADDVIDEO, RECOVERVIDEO;

		private ScannerType() {
		}
	}
}
