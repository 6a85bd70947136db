package com.drarivik.ShouJiKongService.core.data;

import android.net.Uri;
import android.provider.MediaStore;

public final class AudioColumns {

	/**
	 * Used by every audio query. getAudioList reads columns by name, so keep every name it reads
	 * in this list.
	 */
	public static final String[] AUDIO_PROJECTION = { "_id", "_size",
			"_data", "_display_name", "mime_type", "title", "title_key",
			"album", "album_key", "artist", "artist_key", "duration",
			"date_added", "date_modified" };

	public static final Uri EXTERNAL_AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

}
