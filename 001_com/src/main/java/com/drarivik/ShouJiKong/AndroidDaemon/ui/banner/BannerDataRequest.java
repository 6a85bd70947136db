/*
 * Request for the banner list, using request type 46 with caching and reporting turned on. getUrl
 * returns the base endpoint, or the endpoint with a version query taken from params. handleData
 * parses the JSON response into a SparseArray. Key 1 holds BannerItem2 views built from "data" by
 * their "type", and key 2 holds BannerItem tags from "tagData". The result is null when the
 * response is empty or when parsing fails before key 1 is set.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.applist.AppInfoFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerDataRequest extends AppInfoFactory {
	public BannerDataRequest(int t, int p,
			HashMap<String, Object> headerSuffix) {
		super(t, p, headerSuffix);
		// Set after super, so getUrl and handleData find type 46.
		requestType = 46;
	}

	@Override
	public boolean getIsUseCache() {
		return true;
	}

	@Override
	public String getUrl() {
		if (requestType == 46) {
			// With null params the plain endpoint is used; otherwise buildUrl appends the version.
			return (params == null) ? ServerConfig.baseUrl
					+ "mobile/mobile-hendlist.json"
					: buildUrl(params);
		}

		return "";
	}

	@SuppressWarnings("rawtypes")
	private String buildUrl(Map headers) {
		String url = null;

		// An empty map leaves url null, so getUrl returns null.
		if ((headers != null) && (headers.size() > 0)) {
			url = ServerConfig.baseUrl
					+ "mobile/mobile-hendlist.json?";

			// params must map "version" to an Integer. For example, 3 gives
			// "...hendlist.json?version=3".
			url += "version=" + ((Integer) headers.get("version")).intValue();
		}
		return url;
	}

	@Override
	public Object handleData(String data) {
		if (requestType == 46) {
			return parseResponse(data);
		}
		return new SparseArray<Object>();
	}

	private SparseArray<Object> parseResponse(String response) {
		SparseArray<Object> sparseArray = null;

		List<BannerItem2> items = new ArrayList<BannerItem2>();

		List<BannerItem> tagItems = null;

		if ((response != null) && (response.length() != 0)) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// A missing "data" key throws; the catch then returns null, because sparseArray is
				// not yet created.
				JSONArray array = jsonObject.getJSONArray("data");
				
				if ((array != null) && (array.length() > 0)) {
					BannerItem2 item = null;
					int size = array.length();
					
					for (int i = 0; i < size; ++i) {
						item = null;

						jsonObject = array.getJSONObject(i);
						
						if (!jsonObject.isNull("type")) {
							// 1 is an image banner, 2 a topic banner and 3 a notice. Entries with
							// another type, or with a null "type", are skipped.
							switch (jsonObject.getInt("type")) {
							case 1:
								item = new ImageBannerView();
								break;
							case 2:
								item = new TopicBannerView();
								break;
							case 3:
								item = new BannerNoticeView();
								break;
							default:
								break;
							}
							
							if (item != null) {
								item.parseJson(jsonObject);
								items.add(item);
							}
						}
					}
				}

				// Key 1 is always set once "data" parses, even when the list is empty.
				sparseArray = new SparseArray<Object>();

				// 添加到集合中
				sparseArray.append(1, items);

				// The response is parsed again because jsonObject was pointed at array entries
				// above.
				jsonObject = new JSONObject(response);

				// A missing "tagData" throws into the catch, but key 1 is already set, so the
				// items are still returned.
				array = jsonObject.getJSONArray("tagData");

				if (array != null && array.length() > 0) {
					BannerItem tag = null;
					int size = array.length();

					for (int i = 0; i < size; i++) {

						if (array.opt(i) != null) {
							jsonObject = (JSONObject) array.opt(i);

							if (jsonObject != null) {
								tag = parseTag(jsonObject);

								if (tagItems == null) {
									tagItems = new ArrayList<BannerItem>();
								}

								tagItems.add(tag);
							}
						}
					}
				}

				// Key 2 is present only when at least one tag was parsed.
				if (tagItems != null) {
					sparseArray.append(2, tagItems);
				}
			} catch (JSONException e) {

			}
		}

		return sparseArray;
	}

	/**
	 * Missing fields fall back to opt defaults: 0 for numbers and "" for strings. The icon size
	 * fields are stored in title, description and link.
	 */
	private BannerItem parseTag(JSONObject jobj) {
		BannerItem tag = new BannerItem();

		tag.setId(jobj.optInt("id"));
		tag.setTopicId(jobj.optInt("tagId"));
		tag.setPageName(jobj.optString("topicName"));
		tag.setTimestamp(jobj.optLong("createTime"));
		tag.setImageUrl(jobj.optString("icon1080"));
		tag.setTitle(jobj.optString("icon720"));
		tag.setDescription(jobj.optString("icon480"));
		tag.setLink(jobj.optString("icon320"));
		tag.setStartTime(jobj.optLong("startTime"));
		tag.setEndTime(jobj.optLong("endTime"));
		
		return tag;
	}
	

	@Override
	public boolean getIsReportData() {
		return true;
	}
}
