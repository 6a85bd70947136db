/*
 * Builds the hot-tag request for one catalog and turns the JSON reply into CatalogTag objects,
 * each holding up to six CatalogApp entries read from its "tags" array. getUrl, getIsUseCache and
 * handleData act only on action ids 13 and 25; any other id gives a null URL, no caching and a
 * null result. handleData sends the reply to parseHotTagList, which calls parseTags once for each
 * tag that has a non-null "tags" array.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogApp;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**分类-热门标签*/
public class CatalogHotTagRequest extends BaseMsg{
	public CatalogHotTagRequest(int viewType, int requestType, HashMap<String, Object> sendData) {
		super(viewType, requestType, sendData);
	}

	@Override
	public String getUrl() {
		// Stays null for any actionId other than 13 or 25.
		String url = null;
		switch (actionId) {
			case 13:
			case 25:
				if (sendData == null) {
					url = UrlConfig.cdnApiPath + "catalog/catalog-hottag-list.json?catalog=1";
				} else {
					final Object catalog = sendData.get("catalog");
					// The catalog value is used only when it is an Integer; e.g. {"catalog": 3}
					// gives "...?catalog=3", while a String "3" or a missing key falls back to
					// catalog=1.
					if (catalog != null && catalog instanceof Integer) {
						url = UrlConfig.cdnApiPath + "catalog/catalog-hottag-list.json?catalog=" + catalog;
					} else {
						url = UrlConfig.cdnApiPath + "catalog/catalog-hottag-list.json?catalog=1";
					}
				}
				break;
			}
		return url;
	}

	@Override
	public boolean getIsUseCache() {
		switch (actionId) {
		case 13:
		case 25:
			return true;
		}
		return false;
	}

	@Override
	public Object handleData(String content) {
		Object result = null;
		switch (actionId) {
			case 13:
			case 25:
				result = parseHotTagList(content);
				break;
		}
		return result;
	}
	@Override
	public boolean getIsReportData() {
		return true;
	}
	/**
	 * Returns null on null input, on an empty "data" array, or on any JSONException, which is
	 * swallowed here and drops every tag parsed so far; otherwise the tags come back in array
	 * order.
	 */
	private List<CatalogTag> parseHotTagList(String resultStr) {
		List<CatalogTag> result = null;
		if (resultStr != null) {
			JSONObject json;
			try {
				json = new JSONObject(resultStr);
				JSONArray arr = json.getJSONArray("data");
				int taglen = arr.length();
				// An empty array leaves result null rather than producing an empty list.
				if (taglen > 0) {
					List<CatalogTag> tagList = new ArrayList<CatalogTag>();
					for (int j = 0; j < taglen; j++) {
						JSONObject tag = arr.getJSONObject(j);
						if (tag != null) {
							CatalogTag catalogTag = new CatalogTag();
							// Each field is set only when its key is present and non-null, so
							// absent keys leave the CatalogTag defaults in place.
							if (!tag.isNull("id")) {
								catalogTag.setTagId(tag.getInt("id"));
							}
							if (!tag.isNull("name")) {
								catalogTag.setTagName(tag.getString("name"));
							}
							if (!tag.isNull("logoUrl")) {
								catalogTag.setTagIcon(tag.getString("logoUrl"));
							}
							if (!tag.isNull("logoThUrls")) {
								catalogTag.setTagDesc(tag.getString("logoThUrls"));
							}
							if (!tag.isNull("tags")) {
								JSONArray tags = tag.getJSONArray("tags");
								ArrayList<CatalogApp> catalogApps = parseTags(tags);
								catalogTag.setApps(catalogApps);
							}
							tagList.add(catalogTag);
						}
					}
					result = tagList;
				}
			} catch (JSONException e) {
			}
		}
		return result;
	}

	/**
	 * Always returns a non-null list holding at most the first six entries; a JSONException stops
	 * the loop but keeps what was already added, e.g. eight entries with a malformed third one
	 * yield two apps.
	 */
	public ArrayList<CatalogApp> parseTags(JSONArray tagArr) {
		final ArrayList<CatalogApp> result = new ArrayList<CatalogApp>();
		if (tagArr != null) {
			try {
				int arrLength = tagArr.length();
				if (arrLength > 6) {
					arrLength = 6;
				}

				for (int genIdx = 0; genIdx < arrLength; genIdx++) {
					JSONObject tag = tagArr.getJSONObject(genIdx);
					CatalogApp app = new CatalogApp();
					// Each JSON key is copied onto the CatalogApp setter written beside it, only
					// when the key is present and non-null.
					if (!tag.isNull("id")) {
						app.setSourceId(tag.getInt("id"));
					}
					if (!tag.isNull("name")) {
						app.setPackageName(tag.getString("name"));
					}
					if (!tag.isNull("tagId")) {
						app.setAppId(tag.getInt("tagId"));
					}
					if (!tag.isNull("tagType")) {
						app.setCategoryId(tag.getInt("tagType"));
					}
					if (!tag.isNull("color")) {
						app.setDescription(tag.getString("color"));
					}
					if (!tag.isNull("catalog")) {
						app.setSortOrder(tag.getInt("catalog"));
					}
					if (!tag.isNull("subCatalog")) {
						app.setDownloadCount(tag.getInt("subCatalog"));
					}
					if (!tag.isNull("rank")) {
						app.setInstallCount(tag.getInt("rank"));
					}
					result.add(app);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;

	}
}
