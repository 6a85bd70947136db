/*
 * Request message for a paged app list: it builds the list URL from the page and rows parameters
 * and turns the JSON reply into TopicAppBean items. Parsing first loads the downloading-app
 * records from the database. Then for each item in the reply's data array it parses the fields and
 * runs BaseMsg.mergeLocalState, so each item carries its local upgrade and download state. Replies
 * are marked as usable from cache.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadingPrivilegeMsg extends BaseMsg {

	public DownloadingPrivilegeMsg(int viewId, int actionId, HashMap<String, Object> sendData) {
		super(viewId, actionId, sendData);
		// The action id passed in is discarded; this message always reports 55.
		this.actionId = 55;
	}

	@Override
	public String getUrl() {
		
		// No parameters means no URL. A missing page or rows key is concatenated as the text null;
		// e.g. page 1 and rows 20 end the URL with page=1&rows=20.
		if(this.sendData == null || this.sendData.size() <= 0){
			return null;} 
		Object page = this.sendData.get("page");
		Object rows = this.sendData.get("rows");	
		return UrlConfig.cdnApiPath + "mobile/privilegwealapp.json?ver=1&page="+page+"&rows="+rows;
	}

	@Override
	public Object handleData(String str) {
		return parseDownloadingApps(str);
	}

	/**
	 * Returns the parsed list, an empty list when the reply has no data, or null on any JSON
	 * error, dropping items already parsed.
	 */
	private List<TopicAppBean> parseDownloadingApps(String str) {
        List<TopicAppBean> list = new ArrayList<TopicAppBean>();
        try {
            // The download records are read once and shared by every item of this reply.
            @SuppressWarnings("unchecked")
            ArrayList<DownloadInfo> downloadList = (ArrayList<DownloadInfo>) DbInvokeManager
                    .getInstance().runSql(
                            "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                            null, SQLType.QUERY,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

            JSONObject json = new JSONObject(str);
            if (!json.isNull("data")) {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                	JSONObject appObj = (JSONObject) array.opt(i);
					// Entries that come back null are skipped.
					if (appObj != null) {
						TopicAppBean app = parseAppItem(appObj);
						// Merging before adding means each listed item already has its install and
						// download state; a null downloadList skips only the download-record part.
						mergeLocalState(downloadList, app);
						list.add(app);
					}
                }
            }
        } catch (JSONException e) {
            list = null;
        }

	
	return list;

}

	/**
	 * Like BaseMsg.parseAppInfo, but it reads the id and name from appId and appName, keeps no
	 * separate HD logo fields, and adds image and icon URLs for four resolutions.
	 */
	private TopicAppBean parseAppItem(JSONObject infoObj) throws JSONException {
		TopicAppBean item = new TopicAppBean();
		if (!infoObj.isNull("appId")) {
			item.setId(infoObj.getInt("appId"));
		}
		if (!infoObj.isNull("appName")) {
			item.setName(infoObj.getString("appName"));
		}
		if (!infoObj.isNull("size")) {
			item.setSize(infoObj.getInt("size"));
		}
		if (!infoObj.isNull("pkname")) {
			item.setPkname(infoObj.getString("pkname"));
		}
		if (!infoObj.isNull("signatureSha1")) {
			item.setSignatureSha1(infoObj.getString("signatureSha1"));
		}
		if (!infoObj.isNull("officialSigSha1")) {
			item.setOfficialSigSha1(infoObj.getString("officialSigSha1"));
		}
		if (!infoObj.isNull("version")) {
			item.setVersion(infoObj.getString("version"));
		}
		if (!infoObj.isNull("lastUpdateTime")) {
			item.setLastUpdateTime(infoObj.getString("lastUpdateTime"));
		}
		if (!infoObj.isNull("downloadUrl")) {
			item.setDownloadUrl(infoObj.getString("downloadUrl"));
		}
		if (!infoObj.isNull("logoUrl")) {
			item.setLogoUrl(infoObj.getString("logoUrl"));
		}
		if (!infoObj.isNull("downloadRank")) {
			item.setDownloadRankInt(infoObj.getInt("downloadRank"));
		}
		if (!infoObj.isNull("versionCode")) {
			item.setVersioncode(infoObj.getLong("versionCode"));
		}
		if (!infoObj.isNull("marketname")) {
			item.setMarketname(infoObj.getString("marketname"));
		}
		if (!infoObj.isNull("catalog")) {
			item.setCatalog(infoObj.getInt("catalog"));
		}
		if (!infoObj.isNull("superScriptId")) {
			item.setmAppMark(infoObj.getString("superScriptId"));
		}
		if (!infoObj.isNull("subCatalog")) {
			item.setSubCatalog(infoObj.getInt("subCatalog"));
		}
		if (!infoObj.isNull("superScriptName")) {
			item.setmAppMarkName(infoObj.getString("superScriptName"));
		}
		if (!infoObj.isNull("tagAttribute")) {
			item.setmAppKindId(infoObj.getString("tagAttribute"));
		}
		
		//图标
		if (!infoObj.isNull("logoThUrls")) {
			item.setLogoThUrls(infoObj.getString("logoThUrls"));
		}
		// A non-empty HD thumbnail list replaces logoThUrls; unlike parseAppInfo it is not also
		// stored on its own.
		if (!infoObj.isNull("logoHdThUrls")) {
			String logoHdThUrls = infoObj.getString("logoHdThUrls");
			if (!TextUtils.isEmpty(logoHdThUrls)) {
				item.setLogoThUrls(logoHdThUrls);
			}
		}
		if (!infoObj.isNull("logoHdUrl")) {
			String logoHdThUrls = infoObj.getString("logoHdUrl");
			if (!TextUtils.isEmpty(logoHdThUrls)) {
				item.setLogoUrl(logoHdThUrls);
			}
		}
		
		if (!infoObj.isNull("minsdkversion")) {
			item.setmMinsdkVersion((short) infoObj.getInt("minsdkversion"));
		}
		if (!infoObj.isNull("marketAppId")) {
			item.setmMarketAppId(infoObj.getInt("marketAppId"));
		}
		if (!infoObj.isNull("subCatalogName")) {
			item.setSubCatalogName(infoObj.getString("subCatalogName"));
		}
		if (!infoObj.isNull("shortDesc")) {
			item.setDescription(infoObj.getString("shortDesc"));
		}
		if (!infoObj.isNull("pushTime")) {
			item.setDownloadId(StringUtil.parseTimestamp(infoObj.getString("pushTime")));
		}
		
		//四种分辨率的图片
		if(!infoObj.isNull("img1080")){
			item.setId2(infoObj.getString("img1080"));
		}
		if(!infoObj.isNull("img720")){
			item.setName3(infoObj.getString("img720"));
		}
		if(!infoObj.isNull("img480")){
			item.setIcon(infoObj.getString("img480"));
		}
		if(!infoObj.isNull("img320")){
			item.setDesc(infoObj.getString("img320"));
		}
		
		//四种分辨率的图标
		if(!infoObj.isNull("icon1080")){
			item.setUrl(infoObj.getString("icon1080"));
		}
		if(!infoObj.isNull("icon720")){
			item.setTag(infoObj.getString("icon720"));
		}
		if(!infoObj.isNull("icon480")){
			item.setDate(infoObj.getString("icon480"));
		}
		if(!infoObj.isNull("icon320")){
			item.setRemark(infoObj.getString("icon320"));
		}
		return item;
	}


	/**
	 * Unlike the base default, this reply may be served from the local cache.
	 */
	@Override
	public boolean getIsUseCache() {
		return true;
	}

}
