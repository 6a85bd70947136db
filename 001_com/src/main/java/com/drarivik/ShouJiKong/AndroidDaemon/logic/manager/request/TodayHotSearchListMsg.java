/*
 * Request message for today's hot search words: it builds the URL from the CDN path and parses the
 * reply into a string array of words.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayHotSearchListMsg extends BaseMsg{

	public TodayHotSearchListMsg(int viewId, int actionId, HashMap<String, Object> sendData) {
		super(viewId, actionId, sendData);
	}

	
	@Override
	public String getUrl() {
		return UrlConfig.cdnApiPath + "hotword/search-box-list.json";
	}

	@Override
	public Object handleData(String str) {
		// Holds each element's name from result.data in order, or stays null when the array is
		// empty or any key is missing, the JSONException being logged.
		String[] presetWords = null;
		try {
			JSONObject json = new JSONObject(str);
			JSONArray array = json.getJSONObject("result").getJSONArray("data");
			if (array != null) {
				int count = array.length();
				if (count > 0) {
					String[] words = new String[count];

					for (int i = 0; i < count; i++) {
						JSONObject object = array.getJSONObject(i);
						words[i] = object.getString("name");
					}
					presetWords = words;
				}
			}
		} catch (JSONException e) {
		    Logger.e("TodayHotSearchListMsg", e.getMessage());
		}
		return presetWords;
	}
}
