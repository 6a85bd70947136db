/*
 * Reads audio rows from the external media store and sets the default phone ringtone. getAudioList
 * and getAudioCount query with the shared projection from AudioColumns. setRingtone first confirms
 * the id through findAudioById, then points the default ringtone at that row's media URI. Each
 * query goes through MediaUtil.query2 and closes its cursor in a finally block. Every method is
 * static, so the singleton from getInstance carries no state that the queries use.
 */
package com.drarivik.ShouJiKongService.core.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.bean.AudioInfo;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioQuery {

	private static AudioQuery instance = null;

	public static synchronized AudioQuery getInstance() {
		if (instance == null)
			instance = new AudioQuery();
		return instance;
	}

	/**
	 * Returns null when the query yields no cursor, and otherwise a list that may be empty. On any
	 * exception it logs and returns the rows built so far. That gives a partial list, or null if
	 * the failure came before the list was created. A row whose _data path is null throws inside
	 * new File, and the rows before it are still returned.
	 */
	public static ArrayList<AudioInfo> getAudioList(Context paramContext) {
		ArrayList<AudioInfo> localArrayList = null;
		Cursor localCursor = null;
		try {
			localCursor = MediaUtil.query2(
					paramContext,
					AudioColumns.EXTERNAL_AUDIO_URI,
					AudioColumns.AUDIO_PROJECTION,
					null,
					null,
					null);
			if (localCursor == null) {
				if (localCursor != null)
					localCursor.close();
				return null;
			}
			localArrayList = new ArrayList<AudioInfo>();
			// Indexes are resolved once before the loop so each row only reads values.
			int idIndex = localCursor.getColumnIndex("_id");
			int sizeIndex = localCursor.getColumnIndex("_size");
			int pathIndex = localCursor.getColumnIndex("_data");
			int displayNameIndex = localCursor.getColumnIndex("_display_name");
			int titleIndex = localCursor.getColumnIndex("title");
			int albumIndex = localCursor.getColumnIndex("album");
			int artistIndex = localCursor.getColumnIndex("artist");
			int durationIndex = localCursor.getColumnIndex("duration");
			int dateAddedIndex = localCursor.getColumnIndex("date_added");
			int dateModifiedIndex = localCursor.getColumnIndex("date_modified");
			while (localCursor.moveToNext()) {

				AudioInfo localAudioInfo = new AudioInfo();
				localAudioInfo.setId(localCursor.getLong(idIndex));
				localAudioInfo.setPath(localCursor.getString(pathIndex));
				File file = new File(localAudioInfo.getPath());
				// Rows whose file no longer exists on disk are dropped, so the list can be shorter
				// than getAudioCount.
				if (!file.exists()) {
					LogUtils.Logger.debug("AudioDB", "get audio path,file no exist!");
					continue;
				}
				long size = localCursor.getLong(sizeIndex);
				// The reported size is the real file length; the _size column value is read only
				// for the log line.
				localAudioInfo.setSize(file.length());
				LogUtils.Logger.debug("AudioDB", "get audio path, size:" + size
						+ " file length:" + file.length());
				localAudioInfo.setDisplayName(localCursor.getString(displayNameIndex));
				localAudioInfo.setTitle(localCursor.getString(titleIndex));
				localAudioInfo.setAlbum(localCursor.getString(albumIndex));
				localAudioInfo.setArtist(localCursor.getString(artistIndex));
				localAudioInfo.setDuration(localCursor.getLong(durationIndex));
				localAudioInfo.setDateAdded(localCursor.getLong(dateAddedIndex));
				localAudioInfo.setDateModified(localCursor.getLong(dateModifiedIndex));
				LogUtils.Logger.debug("AudioDB", "displayname:"
						+ localAudioInfo.getDisplayName() + " titie:"
						+ localAudioInfo.getTitle() + " path:"
						+ localAudioInfo.getPath() + " album:"
						+ localAudioInfo.getAlbum());
				localArrayList.add(localAudioInfo);
			}
		} catch (Exception localException) {
			LogUtils.Logger.debug("AudioDB", localException.toString());
		} finally {
			if (localCursor != null)
				localCursor.close();
		}

		return localArrayList;
	}

	/**
	 * Counts every matching row, including rows whose files are gone. Returns 0 when there is no
	 * cursor or the query throws.
	 */
	public static int getAudioCount(Context context) {
		int audioCount = 0;
		Cursor localCursor = null;
		try {
			localCursor = MediaUtil.query2(
					context,
					AudioColumns.EXTERNAL_AUDIO_URI,
					AudioColumns.AUDIO_PROJECTION, null, null, null);
			if (localCursor == null) {
				if (localCursor != null)
					localCursor.close();
				return audioCount;
			}
			audioCount = localCursor.getCount();
		} catch (Exception localException) {
			LogUtils.Logger.debug("AudioDB", localException.toString());
		} finally {
			if (localCursor != null)
				localCursor.close();
		}
		return audioCount;
	}

	/**
	 * Result codes are 0 for success, 1 for no row with that id, 2 for a null URI and 3 when
	 * getRingtone returns null. The method returns null for null input or a JSONException, such as
	 * a missing audio_id. Runtime exceptions from the ringtone calls are not caught and reach the
	 * caller.
	 */
	public static JSONObject setRingtone(JSONObject audioInfoJson, Context paramContext) {
		JSONObject resultJson = null;
		if (audioInfoJson == null) {
			return resultJson;
		}
		try {
			long audioId = audioInfoJson.getLong("audio_id");
			AudioInfo localAudioInfo = findAudioById(audioId, paramContext);
			if (localAudioInfo == null) {
				LogUtils.Logger.debug("AudioDB", "Set ringtone not found id=" + audioId);
				resultJson = new JSONObject();
				resultJson.put("result", 1);
				return resultJson;
			}
			Uri localUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					audioId);
			if (localUri == null) {
				resultJson = new JSONObject();
				resultJson.put("result", 2);
				return resultJson;
			}
			// Type 1 is RingtoneManager.TYPE_RINGTONE. The default is changed before the check
			// below, so result 3 still means the ringtone setting was written.
			RingtoneManager.setActualDefaultRingtoneUri(paramContext, 1, localUri);
			Ringtone ringTone = RingtoneManager.getRingtone(paramContext, localUri);
			if (ringTone != null) {
				resultJson = new JSONObject();
				resultJson.put("result", 0);
				LogUtils.Logger.debug("AudioDB", "Set ringtone success!");
				return resultJson;
			}
			resultJson = new JSONObject();
			resultJson.put("result", 3);
		} catch (JSONException e) {
			LogUtils.Logger.debug("AudioDB", e.toString());
		}

		return resultJson;
	}

	/**
	 * Looks up a single row by id with a bound argument. For id 42 the selection is "_id=?" and
	 * the argument is {"42"}. Returns null when there is no cursor, no matching row, or an
	 * exception.
	 */
	private static AudioInfo findAudioById(long paramInt, Context context) {
		AudioInfo localAudioInfo = null;
		Cursor localCursor = null;
		String selection = String.format("%s=?", new Object[] { "_id" });
		String[] selectionArgs = new String[] { "" + paramInt };
		try {
			localCursor = MediaUtil.query2(
					context,
					AudioColumns.EXTERNAL_AUDIO_URI,
					AudioColumns.AUDIO_PROJECTION, selection, selectionArgs,
					null);
			if (localCursor == null) {
				if (localCursor != null)
					localCursor.close();
				return localAudioInfo;
			}
			if (localCursor.moveToFirst())
				localAudioInfo = new AudioInfo(localCursor);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (localCursor != null)
				localCursor.close();
		}
		return localAudioInfo;
	}
}
