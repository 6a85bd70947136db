/*
 * Serves requests about external media-store audio: HandleObject picks a branch from getAction()
 * to list all audio, count it, set a ringtone, scan files added from the PC, or mark audio as
 * deleted. handleData stores the context in appContext before delegating to the base class, and
 * the listing and counting queries read that field, so they rely on handleData having run first.
 * The listing and counting branches return a JSONObject to the caller. The ringtone, scan and
 * delete branches reply through CommonFun.sendJsonMessage or a scan listener under getFunCode()
 * and return null.
 */
package com.drarivik.export_jar.datamanager;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.ShouJiKongService.core.data.AudioColumns;
import com.drarivik.export_jar.media.AddAudioScanListener;
import com.drarivik.export_jar.media.AudioMediaManager;
import com.drarivik.export_jar.media.MediaFileScanner;
import com.drarivik.export_jar.media.MediaRequestHandler;
import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.media.bean.AudioInfo;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.SocketPack;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioDataManager extends DataManager {
	private final static String	LOG_TAG	= null;
	/**
	 * Set only in handleData; queryAllAudio and getAudioCount query through it, while the other
	 * paths use the context passed in.
	 */
	private Context	appContext;

	/**
	 * Looks up one row by _id with a bound argument. Returns the AudioInfo built from the first
	 * row, or null when the cursor is null or empty, or when the query throws.
	 */
	private static AudioInfo queryAudioById(long id, Context context) {
		AudioInfo audio = null;
		Cursor cursor = null;
		String query = String.format("%s=?", "_id");
		try {
			cursor = MediaUtil.safeQuery(context, AudioColumns.EXTERNAL_AUDIO_URI, AudioColumns.AUDIO_PROJECTION, query,
					new String[] { String.valueOf(id) }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					audio = new AudioInfo(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return audio;
	}

	/**
	 * Reads every external audio row into an AudioInfo bean. Returns null only when the query
	 * yields no cursor; if reading throws partway, the rows already added are still returned.
	 */
	private ArrayList<AudioInfo> queryAllAudio() {
		Cursor cursor = null;
		ArrayList<AudioInfo> audioList = null;

		try {
			cursor = MediaUtil.safeQuery(appContext, AudioColumns.EXTERNAL_AUDIO_URI, AudioColumns.AUDIO_PROJECTION, null, null, null);
			if (cursor == null) {
				return null;
			}
			audioList = new ArrayList<AudioInfo>();
			// Column indexes are resolved once, so the loop only reads by position.
			int id = cursor.getColumnIndex("_id");
			int size = cursor.getColumnIndex("_size");
			int data = cursor.getColumnIndex("_data");
			int displayName = cursor.getColumnIndex("_display_name");
			int title = cursor.getColumnIndex("title");
			int album = cursor.getColumnIndex("album");
			int artist = cursor.getColumnIndex("artist");
			int duration = cursor.getColumnIndex("duration");
			int dateAdd = cursor.getColumnIndex("date_added");
			int dateModified = cursor.getColumnIndex("date_modified");
			AudioInfo audio = null;
			while (cursor.moveToNext()) {
				audio = new AudioInfo();
				audio.setId(cursor.getLong(id));
				audio.setSize(cursor.getLong(size));
				audio.setPath(cursor.getString(data));
				audio.setDisplayName(cursor.getString(displayName));
				audio.setTitle(cursor.getString(title));
				audio.setAlbum(cursor.getString(album));
				audio.setArtist(cursor.getString(artist));
				audio.setDuration(cursor.getLong(duration));
				audio.setDateAdded(cursor.getLong(dateAdd));
				audio.setDateModified(cursor.getLong(dateModified));
				Logger.debug(LOG_TAG,
						"displayname:" + audio.getDisplayName() + " titie:" + audio.getTitle() + " path:"
								+ audio.getPath() + " album:" + audio.getAlbum());
				audioList.add(audio);
			}
		} catch (Exception ex) {
			Logger.debug(LOG_TAG, ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return audioList;
	}

	/**
	 * Sets the default ringtone to the audio with the given audio_id and replies with a result
	 * code. The code is 1 when the id has no media-store row, 2 when no URI is built, 0 when the
	 * ringtone resolves afterwards and 3 when it does not. The return value only reflects whether
	 * json was non-null, so it is true even after a JSON or IO failure.
	 */
	private boolean setRingtone(JSONObject json, Context context) {
		try {
			if (json != null) {
				long id = json.getLong("audio_id");
				AudioInfo audio = queryAudioById(id, context);
				if (audio == null) {
					Logger.debug(LOG_TAG, "Set ringtone not found id=" + id);
					JSONObject result = new JSONObject();
					result.put("result", 1);
					CommonFun.sendJsonMessage(getFunCode(), result);
					return false;
				}
				// The URI is the platform audio content URI with the id appended; id 42 adds the
				// segment /42.
				Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
				if (uri == null) {
					JSONObject result = new JSONObject();
					result.put("result", 2);
					CommonFun.sendJsonMessage(getFunCode(), result);
					return false;
				}
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
				// 设置完成之后需要自己验证下是否设置成功。
				JSONObject jsonObject;
				if (RingtoneManager.getRingtone(context, uri) != null) {
					jsonObject = new JSONObject();
					jsonObject.put("result", 0);
					Logger.debug(LOG_TAG, "Set ringtone success!");
				} else {
					jsonObject = new JSONObject();
					jsonObject.put("result", 3);
				}
				CommonFun.sendJsonMessage(getFunCode(), jsonObject);
			}
		} catch (JSONException ex) {
			Logger.debug(LOG_TAG, ex.toString());
		} catch (IOException ex) {
			Logger.debug(LOG_TAG, ex.toString());
		}
		return json != null;
	}

	/**
	 * Counts rows using the same unfiltered query as queryAllAudio; gives 0 when no cursor is
	 * returned or the query throws.
	 */
	private int getAudioCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = MediaUtil.safeQuery(appContext, AudioColumns.EXTERNAL_AUDIO_URI, AudioColumns.AUDIO_PROJECTION, null, null, null);
			if (cursor == null)
				return 0;
			count = cursor.getCount();
		} catch (Exception ex) {
			Logger.debug(LOG_TAG, ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return count;
	}

	@Override
	public Object HandleObject(Object data, Context context) {
		// Cases 1, 2 and 3 reply on their own and then reach the final return null; any other
		// action code also returns null.
		switch (getAction()) {
			case 1: { // set ringtone
				setRingtone((JSONObject) data, context);
				break;
			}
			case 0: { // audio list
				JSONObject jsonObject = null;
				try {
					ArrayList<AudioInfo> audios = queryAllAudio();
					JSONArray jsonArray = new JSONArray();
					// A null list still yields {"json": []}, so the caller gets the key even when
					// the query fails, unless building the object throws.
					if (audios == null) {
						jsonObject = new JSONObject();
						jsonObject.put("json", jsonArray);
						return jsonObject;
					} else {
						for (AudioInfo audio : audios) {
							jsonArray.put(audio.toJson());
						}
					}
					jsonObject = new JSONObject();
					jsonObject.put("json", jsonArray);
					return jsonObject;
				} catch (JSONException ex) {
					Logger.debug(LOG_TAG, ex.toString());
					return jsonObject;
				}
			}
			case 5: { // audio list size
				JSONObject jsonObject = null;
				try {
					int num = getAudioCount();
					jsonObject = new JSONObject();
					jsonObject.put("audiosize", num);
					Logger.debug(LOG_TAG, "GET_AUDIO_LIST_SIZE sizeResult:" + jsonObject.toString());
					return jsonObject;
				} catch (JSONException ex) {
					Logger.debug(LOG_TAG, ex.toString());
					return jsonObject;
				}
			}
			case 2: { // audio files added from the PC
				try {
					// The payload is a SocketPack carrying JSON with an audio_path_list array. The
					// paths go to MediaFileScanner, whose AddAudioScanListener reports under this
					// manager's function code.
					SocketPack audinfo = (SocketPack) data;
					getSocket();
					JSONObject jsonObject = MediaRequestHandler.readJson(audinfo);
					Logger.debug(LOG_TAG, "pc added audio json:" + jsonObject);
					// getJSONArray throws when the key is absent, so that case ends in the logging
					// catch and returns null; false means the list was empty.
					JSONArray jsonArray = jsonObject.getJSONArray("audio_path_list");
					if (jsonArray == null) {
						return false;
					} else {
						if (jsonArray.length() <= 0)
							return false;
					}
					ArrayList<String> streamList = CommonFun.parseStringList(jsonArray);
					MediaFileScanner IOn = new MediaFileScanner(context);
					IOn.startScan(streamList, new AddAudioScanListener(getFunCode(), context));
				} catch (Exception ex) {
					Logger.debug(LOG_TAG, ex.toString());
				}
				break;
			}
			case 3: { // delete audio
				try {
					SocketPack audinfo = (SocketPack) data;
					getSocket();
					JSONObject jsonObject = MediaRequestHandler.readJson(audinfo);
					JSONArray array = jsonObject.getJSONArray("audio_id_list");
					Vector IDList = CommonFun.parseLongList(array);
					Vector<Integer> resultList = AudioMediaManager.updateAudioStatus(IDList, context);
					JSONObject json = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					// The loop pairs the i-th id with the i-th status by index, so the two vectors
					// must line up; each id is sent as a string.
					for (int i = 0; i < resultList.size(); i++) {
						JSONObject result = new JSONObject();
						result.put("id", IDList.get(i) + "");
						result.put("result", resultList.get(i));
						jsonArray.put(result);
					}
					json.put("delete_result_list", jsonArray);
					CommonFun.sendJsonMessage(getFunCode(), json);
				} catch (Exception ex) {
					Logger.debug(LOG_TAG, ex.toString());
				}
				break;
			}
		}
		return null;
	}

	@Override
	public void handleData(final Context context, HandleDataListener listener, Object data,
			final Socket socket, int funcode, int socketCode) {
		// Stored before delegating, so the listing and counting queries have a context when they
		// run.
		appContext = context;
		super.handleData(context, listener, data, socket, funcode, socketCode);
	}
}
