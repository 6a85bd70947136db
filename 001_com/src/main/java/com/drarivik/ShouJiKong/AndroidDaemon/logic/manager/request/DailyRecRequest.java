/*
 * Builds the daily-recommendation URLs and parses their JSON replies; ids 56 and 57 add catalog=1
 * to the query of 47 and 48. Ids 47/56 fetch the newest pick, which parseGameDailyApp turns into
 * one CategoryBean2: its first named app fills the bean and later apps become ReportInfo children.
 * Ids 48/57 fetch recent history, which parseGameDailyAppList flattens into one list where each
 * date-group NamedValue is followed by its BaseNamedItem apps. Both parsers query the
 * downloading-app table once and pass it with each main app to mergeLocalState. parseCommonFields
 * holds the field mapping both share and rewrites the logo to a thumbnail URL.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.BaseNamedItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.NamedValue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**首页-每日推荐*/
public class DailyRecRequest extends BaseMsg{

	public DailyRecRequest(int viewType, int requestType,
			HashMap<String, Object> sendData) {
		super(viewType, requestType, sendData);
	}

	@Override
	public String getUrl() {
		// An unknown actionId leaves the builder empty, so the URL is an empty string rather than
		// null.
		StringBuilder sb = new StringBuilder();
		switch (actionId) {
		/**获取首页游戏日推荐之前最近一段时间的日推荐列表分组信息*/
		case 48:
			if (sendData == null) {
				sb.append(UrlConfig.cdnApiPath).append("mobile/dailyRecInfo.json");
			} else {
				// The value goes through append(Object), so a map without "lastUpdateTime" appends
				// the text "null".
				sb.append(UrlConfig.cdnApiPath).append("mobile/dailyRecInfo.json?lastUpdateTime=").append(sendData.get("lastUpdateTime"));
			}
			break;
		/**同上，catalog=1*/
		case 57:
			if (sendData == null) {
				sb.append(UrlConfig.cdnApiPath).append("mobile/dailyRecInfo.json?catalog=1");
			} else {
				sb.append(UrlConfig.cdnApiPath).append("mobile/dailyRecInfo.json?catalog=1&lastUpdateTime=").append(sendData.get("lastUpdateTime"));
			}
			break;
		/**获取首页游戏最新日推荐*/
		case 47:
			sb.append(UrlConfig.cdnApiPath).append("mobile/dailyRecApp.json");
			break;
		/**同上，catalog=1*/
		case 56:
			sb.append(UrlConfig.cdnApiPath).append("mobile/dailyRecApp.json?catalog=1");
			break;
		}
		return sb.toString();
	}

	@Override
	public Object handleData(String content) {
		// Unknown action ids give a null result.
		Object result = null;
		switch (actionId) {
		case 48:
		case 57:
			result = parseGameDailyAppList(content);
			break;
		case 47:
		case 56:
			result = parseGameDailyApp(content);
			break;
		}
		return result;
	}

	/**
	 * Returns null only when the reply is not a JSON object; a JSONException later returns the
	 * bean filled so far.
	 */
	private Object parseGameDailyApp(String content) {
		CategoryBean2 app = null;
		try {
			final JSONObject jsonObject = new JSONObject(content);
			app = new CategoryBean2();
			// Queried once before the loop and reused for every app passed to mergeLocalState.
			ArrayList<DownloadInfo> listDowningApp = (ArrayList<DownloadInfo>) DbInvokeManager.getInstance().runSql(
					"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			if (jsonObject.has("appData")) {
				final JSONArray appDataArr = jsonObject.getJSONArray("appData");
				if (appDataArr != null && appDataArr.length() > 0) {
					final int arrLength = appDataArr.length();
					JSONObject tmpObj = null;
					ArrayList<ReportInfo> appItem = new ArrayList<ReportInfo>();
					for (int genIdx = 0; genIdx < arrLength; genIdx++) {
						tmpObj = appDataArr.getJSONObject(genIdx);
						// The first element, or any later one while the bean still has no name,
						// fills the bean itself; e.g. if element 0 lacks "name", element 1 is
						// parsed into the bean too instead of becoming a child.
						if (genIdx == 0 || StringUtil.isBlank(app.getName())) {
							parseAppBean(tmpObj, app);
							mergeLocalState(listDowningApp, app);
							String logoUrl = app.getLogoUrl();
							if (!StringUtil.isBlank(logoUrl) && !logoUrl.contains("http")) {
							}
						} else {
							// Any other element becomes a ReportInfo child and is kept only when
							// its value (the "name" field) is non-empty.
							ReportInfo raw = new ReportInfo();
							parseMarketApp(tmpObj, raw);
							if (!raw.getValue().isEmpty()) {
								appItem.add(raw);
							}
						}
					}
					// Children are attached only when "appData" has at least one element.
					app.setChildren(appItem);
				}
			}
			if (jsonObject.has("head")) {
				final JSONArray titles = jsonObject.getJSONArray("head");
				if (titles != null && titles.length() > 0) {
					final int arrLength = titles.length();
					JSONObject tmpObj = null;
					String value = null;
					// A type of 0, also used when "type" is missing, sets the title and 1 sets the
					// subtitle; other types are ignored. value carries over between entries, so
					// [{type:0,title:"X"},{type:1}] sets the subtitle to "X" too.
					for (int genIdx = 0; genIdx < arrLength; genIdx++) {
						tmpObj = titles.getJSONObject(genIdx);
						if (tmpObj != null) {
							int type = 0;
							if (!tmpObj.isNull("type")) {
								type = tmpObj.getInt("type");
							}
							if (!tmpObj.isNull("title")) {
								value = tmpObj.getString("title");
							}
							if (type == 0) {
								app.setTitle(value);
							} else if (type == 1) {
								app.setSubtitle(value);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("GetGameDailyAppListMsg", "parseGameDailyApp", e);
		}
		return app;
	}
	/**
	 * 首页游戏日推荐应用集
	 */
	private Object parseGameDailyAppList(String content) {
		// Null when the reply is not JSON or has no "data" key, an empty list when "data" is
		// empty; a JSONException midway returns the groups and apps parsed so far.
		ArrayList<DailyRecItem> grps = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			if(jsonObject.has("data")) {
				ArrayList<DownloadInfo> lstLocalApp = (ArrayList<DownloadInfo>)DbInvokeManager.getInstance().runSql(
						"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", 
						null,
						SQLType.QUERY,
						"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				grps = new ArrayList<DailyRecItem>();
				JSONArray drgArr = jsonObject.getJSONArray("data");
				if(drgArr != null && drgArr.length() > 0) {
					final int arrLength = drgArr.length();
					for(int genIdx = 0; genIdx < arrLength; genIdx ++) {
						JSONObject drgObj = drgArr.getJSONObject(genIdx);
						parseDailyRecGroup(drgObj,grps,lstLocalApp);
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("GetGameDailyAppListMsg", "parseGameDailyAppList", e);
		}
		return grps;
	}
	/**
	 * Common fields first, then updateDate and score; the score is stored as the text of a double,
	 * e.g. 4 becomes "4.0".
	 */
	private void parseAppBean(JSONObject obj, CategoryBean2 raw) throws JSONException {
		if (obj != null) {
			parseCommonFields(obj, raw);
			if (!obj.isNull("updateDate"))
				raw.setUpdateDate( obj.getString("updateDate"));
			if (!obj.isNull("score"))
				raw.setScore(String.valueOf(obj.getDouble("score")));
				
		}
	}
	/**
	 * Copies appId, updateDate, name and pkname, then stores in extra info the thumbnail URL that
	 * BitmapUtils builds from the HD logo and its thumbnail list; either input may be null when
	 * its key is absent.
	 */
	private void parseMarketApp(JSONObject item, ReportInfo raw) throws JSONException {
		if (item != null) {
			if (!item.isNull("appId"))
				raw.setPriority(item.getInt("appId"));
			if (!item.isNull("updateDate"))
				raw.setLabel(item.getString("updateDate"));
			if (!item.isNull("name"))
				raw.setValue(item.getString("name"));
			if (!item.isNull("pkname"))
				raw.setSubtitle(item.getString("pkname"));
			
			String hdLogoUrl = null;
			if(!item.isNull("logoHdUrl"))
				hdLogoUrl = item.getString("logoHdUrl");
			
			String hdThUrls = null;
			if(!item.isNull("logoHdThUrls"))
				hdThUrls= item.getString("logoHdThUrls");
			hdThUrls = BitmapUtils.buildThumbnailUrlByWidth(hdLogoUrl,hdThUrls);
			raw.setExtraInfo(hdThUrls);
		}
	}
	/**
	 * 应用推荐日期集，并获取推荐应用集
	 */
	private void parseDailyRecGroup(JSONObject drgObj,
			ArrayList<DailyRecItem> grps,
			ArrayList<DownloadInfo> lstLocalApp) throws JSONException {
		// A group adds its NamedValue header and then its accepted apps to the same flat list, so
		// readers find group boundaries by item type.
		if(drgObj != null) {
			/**推荐日期*/
			NamedValue grp = new NamedValue();
			if (!drgObj.isNull("updateDate"))
				grp.setDisplayName(drgObj.getString("updateDate"));
			if (!drgObj.isNull("countId"))
				grp.setCount(drgObj.getInt("countId"));
			// While the list is still empty and sendData exists, the header is added only when
			// listEndDate is non-blank and differs from the header's update date; every other
			// header is always added.
			if(0 == grps.size() && sendData != null) {
				final String listEndDate = (String)sendData.get("listEndDate");
				if(!StringUtil.isBlank(listEndDate)) {
					if(!listEndDate.equals(grp.getUpdateDate())) {
						grps.add(grp);
					}
				}
			} else {
				grps.add(grp);
			}
			/**推荐应用集*/
			if(!drgObj.isNull("dailyRecAppInfo")) {
				JSONArray dailyRecAppInfo = drgObj.getJSONArray("dailyRecAppInfo");
				if(dailyRecAppInfo != null && dailyRecAppInfo.length() > 0) {
					final int arrLength = dailyRecAppInfo.length();
					for(int genIdx = 0; genIdx < arrLength; genIdx ++) {
						JSONObject appObj = dailyRecAppInfo.getJSONObject(genIdx);
						BaseNamedItem bean = new BaseNamedItem();
						/**为应用显示而过滤*/
						if(appObj.isNull("pkname") ||
								!StringUtil.isBlank(appObj.getString("pkname"))) {
							//下载链接不能为空白
							if(appObj.isNull("downloadUrl") ||
									!StringUtil.isBlank(appObj.getString("downloadUrl")))
							{
								// Reached only when pkname and downloadUrl are each either absent
								// or non-blank.
								parseDailyRecApp(appObj,bean);
								mergeLocalState(lstLocalApp, bean);
								String logoUrl = bean.getLogoUrl();
								// After the thumbnail rewrite, the app is kept only when its logo
								// is blank or contains "http".
								if(StringUtil.isBlank(logoUrl)||logoUrl.contains("http")) {
									grps.add(bean);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * "id" is applied after parseCommonFields, so when both keys exist it overrides the id taken
	 * from "appId"; updateDate goes to the display name and the score is stored as double text.
	 */
	private void parseDailyRecApp(JSONObject appObj, BaseNamedItem bean) throws JSONException {
		if (appObj != null) {
			parseCommonFields(appObj, bean);
			if (!appObj.isNull("updateDate"))
				bean.setDisplayName( appObj.getString("updateDate"));
			if (!appObj.isNull("score"))
				bean.setCode( String.valueOf(appObj.getDouble("score")));
			if (!appObj.isNull("id"))
				bean.setId( appObj.getInt("id"));
		}
	}
	
	/**
	 * Copies each listed key onto the bean only when present and non-null, so absent keys keep the
	 * bean's earlier values.
	 */
	protected <T extends AppInfo> void parseCommonFields(JSONObject appObj, T bean) throws JSONException {
		/**当前对象ID*/
		if (!appObj.isNull("appId"))
			bean.setId( appObj.getInt("appId"));
		/**名称*/
		if (!appObj.isNull("name"))
			bean.setName( appObj.getString("name"));
		/**大小*/
		if (!appObj.isNull("size"))
			bean.setSize( appObj.getInt("size"));
		/**包名*/
		if (!appObj.isNull("pkname"))
			bean.setPkname( appObj.getString("pkname"));
		/**签名SHA1*/
		if (!appObj.isNull("signatureSha1"))
			bean.setSignatureSha1( appObj.getString("signatureSha1"));
		/**官方签名SHA1*/
		if (!appObj.isNull("officialSigSha1"))
			bean.setOfficialSigSha1( appObj.getString("officialSigSha1"));
		/**version*/
		if (!appObj.isNull("version"))
			bean.setVersion( appObj.getString("version"));
		/**最近一次更新时间*/
		if (!appObj.isNull("lastUpdateTime"))
			bean.setLastUpdateTime( appObj.getString("lastUpdateTime"));
		/** 下载地址*/
		if (!appObj.isNull("downloadUrl"))
			bean.setDownloadUrl( appObj.getString("downloadUrl"));
		/** LOGO URL*/
		if (!appObj.isNull("logoUrl"))
			bean.setLogoUrl( appObj.getString("logoUrl"));
		/**应用下载排行*/
		if (!appObj.isNull("downloadRank"))
			bean.setDownloadRankInt( appObj.getInt("downloadRank"));
		/**广告行为类型*/
		if (!appObj.isNull("adActionTypes"))
			bean.setAdActionTypes( appObj.getString("adActionTypes"));
		/**广告弹窗类型*/
		if (!appObj.isNull("adPopupTypes"))
			bean.setAdPopupTypes( appObj.getString("adPopupTypes"));
		/**病毒类型*/
		if (!appObj.isNull("virusKind"))
			bean.setVirusKind( appObj.getInt("virusKind"));
		/**版本号*/
		if (!appObj.isNull("versionCode"))
			bean.setVersioncode( appObj.getLong("versionCode"));
		/**应用来源市场*/
		if (!appObj.isNull("marketname"))
			bean.setMarketname( appObj.getString("marketname"));
		/**应用的大分类ID*/
		if (!appObj.isNull("catalog"))
			bean.setCatalog( appObj.getInt("catalog"));
		/**应用的小分类ID*/
		if (!appObj.isNull("subCatalog"))
			bean.setSubCatalog( appObj.getInt("subCatalog"));
		/**应用小分类名称*/
		if (!appObj.isNull("subCatalogName"))
			bean.setSubCatalogName( appObj.getString("subCatalogName"));
		/**缩略图地址*/
		if (!appObj.isNull("logoThUrls"))
			bean.setLogoThUrls( appObj.getString("logoThUrls"));
		/**高清logo 缩略图地址*/
		if (!appObj.isNull("logoHdThUrls")) {
			// A non-blank HD thumbnail list replaces the one set from "logoThUrls" just above; it
			// must run after that line to take priority.
			String logoHdThUrls = appObj.getString("logoHdThUrls");
			if (!StringUtil.isBlank(logoHdThUrls))
				bean.setLogoThUrls( logoHdThUrls);
		}
		/**高清logo*/
		if (!appObj.isNull("logoHdUrl")) {
			// Likewise a non-blank HD logo replaces the "logoUrl" value.
			String logoHdUrl = appObj.getString("logoHdUrl");
			if (!StringUtil.isBlank(logoHdUrl))
				bean.setLogoUrl( logoHdUrl);
		}
		/**商品联状态*/
		if (!appObj.isNull("scSta"))
			bean.setUnion( appObj.getInt("scSta"));
		/**适配最低版本*/
		if (!appObj.isNull("minsdkversion"))
			bean.setmMinsdkVersion( (short) appObj.getInt("minsdkversion"));
		/**市场应用ID*/
		if (!appObj.isNull("marketAppId"))
			bean.setmMarketAppId( appObj.getInt("marketAppId"));
		/**应用描述*/
		if(!appObj.isNull("description"))
			bean.setDescription(appObj.getString("description"));
		/**根据尺寸加载缩略图*/
		String logoUrl = bean.getLogoUrl();
		String logoThUrls = bean.getLogoThUrls();
		// Runs last so it sees the final logo and thumbnail list, after any HD override; the logo
		// URL is then replaced by the URL BitmapUtils builds from the two.
		String logoThUrl = BitmapUtils.buildThumbnailUrlByWidth(logoUrl,logoThUrls);
		bean.setLogoUrl(logoThUrl);
	}

	@Override
	public boolean getIsUseCache() {
		// All four daily-recommendation actions use the cache; any other id does not.
		boolean result = false;
		switch (actionId) {
		case 48:
		case 57:
		case 47:
		case 56:
			result = true;
			break;
		}
		return result;
	}
	
	
}
