package com.drarivik.transfer.transfer.transdata.service;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class DirConfig {
	String receiveDir;
	Map<String, String> dirs;
	boolean valid;

	/**
	 * valid stays true when the string is not JSON. A missing key or a non-string value throws
	 * inside the second try and sets valid to false. Any dirs already added stay in place.
	 */
	DirConfig(String jsonstr) {
		dirs = new HashMap<String, String>();
		receiveDir = "";
		valid = true;

		JSONObject json = null;
		try {
			json = new JSONObject(jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (json != null) {
			try {
				receiveDir = (String) json.get("original_receive_dir");

				String tmp = (String) json.get("image");
				putDir("image", tmp);

				tmp = (String) json.get("video");
				putDir("video", tmp);

				tmp = (String) json.get("audio");
				putDir("audio", tmp);

				tmp = (String) json.get("app");
				putDir("app", tmp);

				tmp = (String) json.get("document");
				putDir("document", tmp);

				tmp = (String) json.get("other");
				putDir("other", tmp);

			} catch (Exception e) {
				e.printStackTrace();
				valid = false;
			}

			// not JSON: the whole string is the receive directory
		} else {
			receiveDir = jsonstr;
		}
	}

	public void putDir(String key, String value) {
		dirs.put(key, value);
	}

	/**
	 * Keys that were never set, or read before a failure, fall back to receiveDir.
	 */
	public String getDir(String key) {
		String ret = dirs.get(key);
		if (ret == null)
			ret = receiveDir;
		return ret;
	}

}
