/*
 * Reads the external MediaStore audio table through MediaUtil.safeQuery and turns its rows into
 * AudioInfo objects. findAudioById fetches one row by _ID and feeds setRingtone, which reports its
 * outcome as a numeric "result" code in a JSONObject. queryAll builds the list of rows whose file
 * still exists, and count returns the raw row total. Each static method opens and closes its own
 * cursor, so they share no state; getInstance and clearInstance manage a lazily created instance
 * held in a static field.
 */
package com.drarivik.export_jar.datamanager.db;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.data.AudioColumns;
import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.media.bean.AudioInfo;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioDatabase {

    /**
     * Created on the first getInstance call; clearInstance sets it back to null so the next call
     * builds a new one.
     */
    private static AudioDatabase instance = null;

    /**
     * Synchronized on the class so that two threads calling at the same moment cannot each create
     * an instance.
     */
    public static synchronized AudioDatabase getInstance() {
        if (instance == null) {
            instance = new AudioDatabase();
        }
        return instance;
    }
	
	/**
	 * Builds an AudioInfo from the first row matching the id. Returns null when the cursor is
	 * null, when no row matches, or when the query throws; the cursor is closed in every case.
	 */
	private static AudioInfo findAudioById(long id, Context context){
		Cursor cursor = null;
		try {
			// The id goes in as a bind argument: id 42 gives the clause "_id=?" with whereArgs
			// {"42"}.
			String whereClause = String.format("%s=?", MediaStore.Audio.Media._ID);
			String[] whereArgs = { String.valueOf(id) };
			cursor = MediaUtil.safeQuery(context, AudioColumns.EXTERNAL_AUDIO_URI, 
					AudioColumns.AUDIO_PROJECTION, whereClause, whereArgs,
                    null);
            AudioInfo audioInfo = null;
            
			if (cursor != null) {
				if (cursor.moveToFirst()) {
                    audioInfo = new AudioInfo(cursor);
				}
			}
            
            // Returning from inside try still runs finally, so the cursor is closed before the
            // value reaches the caller.
            return audioInfo;
		} catch (Exception ex) {
            ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        
        return null;
	}

	/**
	 * Returns null when the query yields no cursor, and an empty list when the table has no rows.
	 * If an exception is thrown partway through the loop, the rows added so far are returned.
	 */
	public static ArrayList<AudioInfo> queryAll(Context context) {
		ArrayList<AudioInfo> result = null;
		Cursor cursor = null;
		try {
			cursor = MediaUtil.safeQuery(context, AudioColumns.EXTERNAL_AUDIO_URI, AudioColumns.AUDIO_PROJECTION, null, null, null);
			
			if (cursor != null) {
				result = new ArrayList<AudioInfo>();
				// Column indexes are resolved once before the loop rather than once for each row.
				int idIndex = cursor.getColumnIndex("_id");
				int sizeIndex = cursor.getColumnIndex("_size");
				int dataIndex = cursor.getColumnIndex("_data");
				int displayNameIndex = cursor.getColumnIndex("_display_name");
				int titleIndex = cursor.getColumnIndex("title");
				int albumIndex = cursor.getColumnIndex("album");
				int artistIndex = cursor.getColumnIndex("artist");
				int durationIndex = cursor
						.getColumnIndex("duration");
				int dateAddedIndex = cursor.getColumnIndex("date_added");
				int dateModifiedIndex = cursor
						.getColumnIndex("date_modified");
				
				while (cursor.moveToNext()) {
					AudioInfo item = new AudioInfo();
					item.setId(cursor.getLong(idIndex));
					item.setPath(cursor.getString(dataIndex));
					// Rows whose file is gone from disk are skipped, so this list can be shorter
					// than count() for the same table.
					File file = new File(item.getPath());
					if(!file.exists()){
						Logger.debug("AudioDB","get audio path,file no exist!");
						continue;
					}
					
					long size = cursor.getLong(sizeIndex);
					// The stored size is the length of the file on disk; the table's _size value
					// is only written to the debug log next to it.
					item.setSize(file.length());
					Logger.debug("AudioDB","get audio path, size:"+size+" file length:"+file.length());
					item.setDisplayName(cursor.getString(displayNameIndex));
					item.setTitle(cursor.getString(titleIndex));
					item.setAlbum(cursor.getString(albumIndex));
					item.setArtist(cursor.getString(artistIndex));
					item.setDuration(cursor.getLong(durationIndex));
					item.setDateAdded(cursor.getLong(dateAddedIndex));
					item.setDateModified(cursor.getLong(dateModifiedIndex));
					
					Logger.debug("AudioDB", "displayname:" + item.getDisplayName()
							+ " titie:" + item.getTitle() + " path:"
							+ item.getPath() + " album:" + item.getAlbum());
					result.add(item);
				}
			}
		} catch (Exception ex) {
			Logger.debug("AudioDB", ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Makes the row named by params "audio_id" the default phone ringtone. Result codes: 0 when a
	 * Ringtone loads from the new URI, 1 when the id matches no row, 2 when the URI is null, and 3
	 * when no Ringtone loads. Returns null when params is null, or when "audio_id" is missing or
	 * not numeric, because getLong then throws JSONException.
	 */
	public static JSONObject setRingtone(JSONObject params, Context context) {
		JSONObject info = null;
		
		try {
			if (params != null) {
				AudioInfo audioInfo = null;
				long audioId = params.getLong("audio_id");
				audioInfo = findAudioById(audioId, context);
				
				if (audioInfo == null) {
					Logger.debug("AudioDB", "Set ringtone not found id=" + audioId);
					info = new JSONObject();
					info.put("result", 1);
				} else {
					// For id 42 this is the external audio content URI with "/42" appended.
					Uri newUri = ContentUris.withAppendedId(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
					if (newUri == null) {
						info = new JSONObject();
						info.put("result", 2);
					} else {
						RingtoneManager.setActualDefaultRingtoneUri(context, 
								RingtoneManager.TYPE_RINGTONE, newUri);
						
						// Success is judged by whether a Ringtone can be loaded for the same URI
						// after the setter runs.
						if(RingtoneManager.getRingtone(context, newUri) != null){
							info = new JSONObject();
							info.put("result", 0);
							Logger.debug("AudioDB", "Set ringtone success!");
						}else {
							info = new JSONObject();
							info.put("result", 3);
						}
					}
				}
			}
		} catch (JSONException jsonEx) {
			Logger.debug("AudioDB", jsonEx.toString());
		}

		return info;
	}
	
	/**
	 * Counts every row, including rows whose file no longer exists. Returns 0 when the query gives
	 * no cursor or throws.
	 */
	public static int count(Context context) {
		int result = 0;
		Cursor cursor = null;
		try {
			cursor = MediaUtil.safeQuery(context, AudioColumns.EXTERNAL_AUDIO_URI, 
					AudioColumns.AUDIO_PROJECTION, null, null, null);
			
			if (cursor != null) {
				result = cursor.getCount();
			}
		} catch (Exception ex) {
			Logger.debug("AudioDB", ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

    /**
     * After this call, getInstance creates a fresh instance.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
