package com.drarivik.transfer.transfer.transdata.service;

import org.json.JSONObject;

/**
 * The receiver's answer to START_TRANSFER as TransferTaskThread reads it: a JSON object naming
 * the folder for each category (image, video, audio, app, document, other).
 */
class ResponseCallback {
	final boolean success;
	private final JSONObject folders;

	ResponseCallback(String json) {
		JSONObject parsed = null;
		try {
			parsed = json == null ? null : new JSONObject(json);
		} catch (Exception e) {
			parsed = null;
		}
		folders = parsed;
		success = parsed != null;
	}

	/** The folder of the category, "" when it names none. */
	String get(String category) {
		return folders == null ? "" : folders.optString(category, "");
	}
}
