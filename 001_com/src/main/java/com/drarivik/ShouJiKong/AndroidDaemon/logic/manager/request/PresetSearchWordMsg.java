/*
 * Request message for preset search words: it fixes the request URL, allows cached replies, and
 * parses the reply into a PresetSearchWords holding the words, refresh interval, code and message.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PresetSearchWords;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetSearchWordMsg extends BaseMsg{

	public PresetSearchWordMsg(int viewId, int actionId, HashMap<String, Object> sendData) {
		super(viewId, actionId, sendData);
	}

	
	@Override
	public String getUrl() {
		return "http://promo.example/ts/cms/market_search_promo/01.json";
	}

	@Override
	public boolean getIsUseCache() {
		return true;
	}

	@Override
	public Object handleData(String str) {
		// Stays null, and is returned so, unless the suggestions array is non-empty and interval,
		// msg and code are all present; a missing key throws JSONException, which is only logged.
		PresetSearchWords data = null;
		try {
			JSONObject json = new JSONObject(str);
			JSONObject resultJson = json.getJSONObject("data");
			if (resultJson != null) {
				JSONArray array = resultJson.getJSONArray("suggestions");
				if (array != null && array.length() != 0) {

					// Read only after the array check, so an empty suggestion list yields null
					// even when these keys exist.
					int interval = resultJson.getInt("interval");
					String msg = json.getString("msg");
					int code = json.getInt("code");
					String[] presetWords = new String[array.length()];

					for (int i = 0; i < array.length(); i++) {
						presetWords[i] = array.getString(i);
					}
					
					data = new PresetSearchWords();
					data.setInterval(interval);
					data.setWords(presetWords);
					data.setCode(code);
					data.setLabel(msg);

				}
			}
		} catch (JSONException e) {
		    Logger.e("PresetSearchWordMsg", e.getMessage());
		}
		return data;
	}

}
