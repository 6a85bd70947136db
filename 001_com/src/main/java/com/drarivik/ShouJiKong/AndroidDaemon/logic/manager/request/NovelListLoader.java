/*
 * Request message for action 36 that builds a paged novel-list URL from the page, rows and
 * subCatalog entries of its send data. It parses the returned JSON into an AppGroup of category
 * tips and app entries. Any other action id gets a null URL, null parsed data and no caching, and
 * every result is marked for reporting. Each listed app is merged with local state from the
 * downloading-apps table, which is read once per parse.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppGroup;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TipItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelListLoader extends BaseMsg {

	public NovelListLoader(int viewId, int actionId, HashMap<String, Object> data) {
		super(viewId, actionId, data);
	}

	@Override
	public String getUrl() {
		String url = null;

		switch (actionId) {
		case 36:
			url = buildUrl(sendData);
			break;
		}
		return url;
	}

	private static String buildUrl(Map<String, Object> data) {
		String url = "";
		// With null data the URL is the empty string, not null.
		if (data != null) {
			// page and rows must be Integer values: a missing entry fails on unboxing and another
			// type fails the cast.
			int page = (Integer) data.get("page");
			int rows = (Integer) data.get("rows");
			String subCatalog = (String) data.get("subCatalog");

			// Example: page 2, rows 20 and subCatalog "x" give cdnApiPath +
			// "xiaoShuoInfo.json?page=2&rows=20&subCatalog=x". A null subCatalog appears as the
			// text null.
			url = UrlConfig.cdnApiPath + "xiaoShuoInfo.json?page=" + page + "&rows=" + rows + "&subCatalog="
					+ subCatalog;
			Logger.debug("NovelListMsg", " novel url = " + url);
		}

		return url;
	}

	@Override
	public Object handleData(String data) {
		Object object = null;

		switch (actionId) {
		case 36:
			object = parseNovelList(data);
			break;
		}
		return object;
	}

	@Override
	public boolean getIsUseCache() {
		boolean flag = false;
		switch (actionId) {
			case 36:
				flag = true;
				break;
		}
		
		return flag;
	}

	@Override
	public boolean getIsReportData() {
		return true;
	}

	private Object parseNovelList(String jsonData) {
		AppGroup item = new AppGroup();
		ArrayList<TipItem> typeList = new ArrayList<TipItem>();
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();

		try {
			JSONObject content = new JSONObject(jsonData);

			JSONArray typeArray = null;
			if (!content.isNull("type")) {
				typeArray = content.getJSONArray("type");
				JSONObject rootObject = null;
				for (int i = 0; i < typeArray.length(); i++) {
					rootObject = (JSONObject) typeArray.opt(i);
					TipItem tItem = new TipItem();
					if (!rootObject.isNull("id")) {
						tItem.setTitle(rootObject.getString("id"));
					}
					if (!rootObject.isNull("name")) {
						tItem.setContent(rootObject.getString("name"));
					}
					// Only the type whose id is the string "120" starts checked; every other type,
					// including one with no id, is unchecked.
					if ("120".equals(tItem.getTitle())) {
						tItem.setChecked(true);
					} else {
						tItem.setChecked(false);
					}

					typeList.add(tItem);
				}

				// The type list is attached only when it is non-empty, so an empty or missing type
				// array leaves the group's items unset.
				if (appList != null && typeList.size() > 0) {
					item.setItems(typeList);
				}
			}

			JSONArray dataArray = null;
			if (!content.isNull("data")) {
				dataArray = content.getJSONArray("data");
			}
			
			if (dataArray != null) {
				// Downloading records are queried once before the loop, so every entry is merged
				// against the same list.
				ArrayList dbDownloadingList = (ArrayList) DbInvokeManager
						.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
								"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				
				JSONObject rootObject = null;
				for (int i = 0; i < dataArray.length(); i++) {
					rootObject = (JSONObject) dataArray.opt(i);
					AppInfo appInfo = parseAppInfo(rootObject);
					mergeLocalState(dbDownloadingList, appInfo);

					appList.add(appInfo);
				}
				if (appList != null && appList.size() > 0) {
					item.setApps(appList);
				}
			}
		} catch (JSONException e) {
			// Any malformed field, or a body that is not JSON, discards the whole group and
			// returns null, even if earlier entries parsed.
			item = null;
		}

		return item;
	}

}
