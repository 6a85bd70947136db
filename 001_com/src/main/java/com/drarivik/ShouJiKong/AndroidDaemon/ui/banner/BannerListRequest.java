/*
 * Request message for the banner list. It builds the CDN URL, adding a version parameter when send
 * data is present, and turns the JSON reply into a SparseArray. Key 1 holds the parsed banner
 * items, one subclass per type. Key 2 holds tag records and is added only when tag entries exist.
 * The constructor fixes the action ID to 46, the only action that getUrl and handleData act on.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.BaseMsg;

public class BannerListRequest extends BaseMsg {

	public BannerListRequest(int moduleId, int actionId,
			HashMap<String, Object> data) {
		super(moduleId, actionId, data);
		// Overrides whatever action ID the caller passed.
		this.actionId = 46;
	}

	@Override
	public boolean getIsUseCache() {
		return true;
	}

	@Override
	public String getUrl() {
		String strUrl = "";
		switch (actionId) {
		case 46:
			strUrl = buildUrl(sendData);
			break;
		}
		return strUrl;
	}
	private String buildUrl(Map map) {
		int version = 0;
		// Without send data the URL has no query string, and an empty map gives a null URL.
		// Otherwise the version is appended: version 3 gives ...mobile-hendlist.json?version=3.
		if (sendData == null) {
			return UrlConfig.cdnApiPath + "mobile/mobile-hendlist.json";
		} 
		String strUrl = null; 
		if(map != null && map.size() > 0) {
			version = ((Integer) map.get("version"));
			strUrl = UrlConfig.cdnApiPath + "mobile/mobile-hendlist.json?";
		} else {
			return null;
		}  
		
		strUrl += "version=" + version;
		return strUrl;
	}
	@Override
	public Object handleData(String strResult) {
		Object obj = new SparseArray<Object>();
		switch (actionId) {
		case 46:
			obj = parseResponse(strResult);
			break;
		}
		return obj;
	}
	private SparseArray<Object> parseResponse(String strResult) {
		SparseArray<Object> params = null;
		// Null or empty input returns null rather than an empty array.
		if (strResult == null || strResult.length() == 0) {
			return params;
		}
		JSONObject resobj;
		JSONArray arrData = null;
		List<BannerItem2> bannerItems = new ArrayList<BannerItem2>();
		JSONArray tagData = null;
		List<BannerData> bannerTagData = null;
		try {
			resobj = new JSONObject(strResult);
			arrData = resobj.getJSONArray("data");
			if (arrData != null && arrData.length() > 0) {
				int length = arrData.length();
				for (int i = 0; i < length; ++i) {
					JSONObject itemObj = arrData.getJSONObject(i);
					// Entries without a type are skipped, and types other than 1, 2 and 3 produce
					// no item.
					if(itemObj.isNull("type")) {
						continue;
					}
					BannerItem2 item = null;
					int type = itemObj.getInt("type");
					switch (type) {
					case 1:
						item = new BannerItem();
						item.parseJson(itemObj);
						break;
					case 2:
						item = new TopicBannerItem();
						item.parseJson(itemObj);
						break;
					case 3:
						item = new PromoBannerItem();
						item.parseJson(itemObj);
						break;
					}
					if (item != null) bannerItems.add(item);
				}
			}

			
			// The result is created only after the data array parsed. A missing data key throws,
			// the exception is swallowed below, and the method returns null.
			params = new SparseArray<Object>();
			params.append(1, bannerItems);
			// A missing tagData key throws here, leaving a result that holds key 1 only.
			tagData = resobj.getJSONArray("tagData");
			BannerData tagItem = null;
			if (tagData != null && tagData.length() > 0) {
				int size = tagData.length();
				for (int i = 0; i < size; ++i) {
					if(tagData.opt(i) == null) {
						continue;
					}
					JSONObject tagJson = (JSONObject) tagData.opt(i);
					if(tagJson == null) {
						continue;
					}
					tagItem = parseTag(tagJson);
					if(bannerTagData == null) {
						bannerTagData = new ArrayList<BannerData>();
					}
					
					bannerTagData.add(tagItem);
				}
			}
			
			if(bannerTagData != null) {
				params.append(2, bannerTagData);
			}
		} catch (JSONException e) {
		}
		
		return params;
	}
	
	private BannerData parseTag(JSONObject json) {
		BannerData tagItem = new BannerData();
		
		// Missing keys give 0 or an empty string. Keys map to setters as written: tagId to sort
		// order, createTime to file size, and the four icon sizes to icon URL, description,
		// package name and preview URL.
		tagItem.setId(json.optInt("id"));
		tagItem.setSortOrder(json.optInt("tagId"));
		tagItem.setTitle(json.optString("topicName"));
		tagItem.setFileSize(json.optLong("createTime"));
		tagItem.setIconUrl(json.optString("icon1080"));
		tagItem.setDescription(json.optString("icon720"));
		tagItem.setPackageName(json.optString("icon480"));
		tagItem.setPreviewUrl(json.optString("icon320"));
		tagItem.setStartTime(json.optLong("startTime"));
		tagItem.setEndTime(json.optLong("endTime"));
		
		return tagItem;
	}

	@Override
	public boolean getIsReportData() {
		return true;
	}
}
