/*
 * Serves home-page requests whose URL is supplied by the caller under the "url" key of sendData,
 * and parses the reply into a list of AppInfo. handleData branches on actionId. Value 66 parses a
 * topic reply and keeps only the first topic's tagApps; every other value parses a flat list from
 * result.data through the inherited parseAppInfo. Both paths query the downloading-app table once
 * per reply, before the loop. Each parsed AppInfo is then passed with that result to the inherited
 * mergeLocalState.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现应用页接口数据获取
 * 
 */
public class HomeDataRequest extends BaseMsg {
	public HomeDataRequest(int action_id, int view_id, HashMap<String, Object> data) {
        super(action_id, view_id, data);
    }

    @Override
    public String getUrl() {
    	// The URL is taken unchanged from the caller's map; no path is assembled here.
    	return extractUrl(sendData);
    }

	private String extractUrl(Map<String, Object> extra) {
		if (extra == null) {
			return null;
		}
		// The value must be a String or absent, because of the cast; absent gives null.
		String url = (String) extra.get("url");
		if (url == null) {
			return null;
		}
		return url.toString();
	}
    
	@Override
	public Object handleData(String data) {
		// Action 66 selects the topic format; any other action id is read as a flat app list.
		if (this.actionId == 66) {
			return parseTopicApps(data);
		}else {
			return parseAppList(data);
		}
	}
	
	/**
	 * Returns null when "result" is missing or null, when "data" is absent, when the array is
	 * empty, or on any JSON error. Otherwise it returns the filtered list.
	 */
	private Object parseAppList(String data) {
	    ArrayList<AppInfo> appInfos = null;
	    try {
	        JSONObject root = new JSONObject(data);
	        if(root.isNull("result")){
	            return null;
	        }
	        JSONObject result = root.getJSONObject("result");
	        // has() is true even for "data": null. In that case getJSONArray throws, and the catch
	        // below turns it into null.
	        if(!result.has("data")) {
	            return null;
	        }
	        JSONArray appList = result.getJSONArray("data");
	        int listLength = appList.length();
	        if (listLength == 0) {
	            return null;
	        }
            // Queried once before the loop; the same result is shared by every entry's
            // mergeLocalState call.
            ArrayList downlodApps = (ArrayList) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
	        appInfos = new ArrayList<AppInfo>();
	        for (int i = 0; i < listLength; i++) {
	            JSONObject jsonObject = (JSONObject)appList.opt(i);
	            AppInfo appInfo = parseAppInfo(jsonObject);
	            mergeLocalState(downlodApps, appInfo);
	            String logoUrl = appInfo.getLogoUrl();
	            if (logoUrl == null) {
	                appInfos.add(appInfo);
	            } else {
    	            if (logoUrl != null && logoUrl.contains("http")){
    	                appInfos.add(appInfo);
    	            }
	            }
	        }
	    }catch (JSONException e) {
	        // A parse error partway through discards the apps already collected.
	        appInfos = null;
	    }
	    
	    return appInfos;
	}
	
	/**
     * 解析专题应用列表接口返回的json
     * @param json
     * @return
     */
    public Object parseTopicApps(String json){
        // Only null is checked here; an empty string fails in the JSONObject constructor and
        // returns null through the catch.
        if (json == null){
            return null;
        }
        
        // Holds at most one category, since only the first topic is parsed.
        ArrayList<CategoryBean> categoryBeans = new ArrayList<CategoryBean>();
        
        try {
            JSONObject jsonRoot;
            jsonRoot = new JSONObject(json);
            if (jsonRoot.isNull("data")){
                return null;
            }
            JSONObject dataObj = jsonRoot.getJSONObject("data");
            
            if (dataObj.isNull("topic-apps")){
                return null;
            }
            JSONArray topicAppsArr = dataObj.getJSONArray("topic-apps");
            ArrayList downlodApps = (ArrayList) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            
            JSONObject topicAppJsonObj;
            // 只解析第一个专题
            if (topicAppsArr.length() > 0) {
                CategoryBean categoryBean = new CategoryBean();
                
                topicAppJsonObj = topicAppsArr.getJSONObject(0);
                if (!topicAppJsonObj.isNull("name")){
                    categoryBean.setName(topicAppJsonObj.getString("name"));
                }
                
                if (!topicAppJsonObj.isNull("pageUrl")){
                    categoryBean.setPatchLoadUrl(topicAppJsonObj.getString("pageUrl"));
                }else {
                    // Without its own pageUrl, the topic falls back to this request's URL from
                    // sendData for loading further pages.
                    categoryBean.setPatchLoadUrl(getUrl());
                }
                
                if (!topicAppJsonObj.isNull("parameters")){
                    categoryBean.setSubtitle(topicAppJsonObj.getString("parameters"));
                }
                
                // A missing or empty tagApps list returns null, discarding the name, pageUrl and
                // parameters already read.
                if (topicAppJsonObj.isNull("tagApps")){
                    return null;
                }
                JSONArray tagApps = topicAppJsonObj.getJSONArray("tagApps");
                int tagAppsLength = tagApps.length();
                if (tagAppsLength <= 0){
                    return null;
                }
                
                JSONObject tagAppJsonObj;
                AppInfo appInfo;
                ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>(tagAppsLength);
                for (int j = 0; j < tagAppsLength; j++) {
                    appInfo = new AppInfo();
                    tagAppJsonObj = tagApps.getJSONObject(j);
                    if (!tagAppJsonObj.isNull("id")){
                        appInfo.setId(tagAppJsonObj.getInt("id"));
                    }
                    if (!tagAppJsonObj.isNull("name")){
                        appInfo.setName(tagAppJsonObj.getString("name"));
                    }
                    if (!tagAppJsonObj.isNull("size")){
                        appInfo.setSize(tagAppJsonObj.getInt("size"));
                    }
                    if (!tagAppJsonObj.isNull("pkname")){
                        appInfo.setPkname(tagAppJsonObj.getString("pkname"));
                    }
                    
                    if (!tagAppJsonObj.isNull("signatureSha1")){
                        appInfo.setSignatureSha1(tagAppJsonObj.getString("signatureSha1"));
                    }
                    
                    if (!tagAppJsonObj.isNull("officialSigSha1")){
                        appInfo.setOfficialSigSha1(tagAppJsonObj.getString("officialSigSha1"));
                    }
                    
                    if (!tagAppJsonObj.isNull("version")){
                        appInfo.setVersion(tagAppJsonObj.getString("version"));
                    }
                    if (!tagAppJsonObj.isNull("lastUpdateTime")){
                        appInfo.setLastUpdateTime(tagAppJsonObj.getString("lastUpdateTime"));
                    }
                    if (!tagAppJsonObj.isNull("downloadUrl")){
                        appInfo.setDownloadUrl(tagAppJsonObj.getString("downloadUrl"));
                    }
                    if (!tagAppJsonObj.isNull("logoUrl")){
                        appInfo.setLogoUrl(tagAppJsonObj.getString("logoUrl"));
                    }
                    if (!tagAppJsonObj.isNull("downloadRank")){
                        appInfo.setDownloadRankInt(tagAppJsonObj.getInt("downloadRank"));
                    }
                    if (!tagAppJsonObj.isNull("adActionTypes")){
                        appInfo.setAdActionTypes(tagAppJsonObj.getString("adActionTypes"));
                    }
                    
                    if (!tagAppJsonObj.isNull("adPopupTypes")){
                        appInfo.setAdPopupTypes(tagAppJsonObj.getString("adPopupTypes"));
                    }
                    if (!tagAppJsonObj.isNull("virusKind")){
                        appInfo.setVirusKind(tagAppJsonObj.getInt("virusKind"));
                    }
                    if (!tagAppJsonObj.isNull("versionCode")){
                        // versionCode is read as a long here, while AppDetailRequest reads it with
                        // getInt.
                        appInfo.setVersioncode(tagAppJsonObj.getLong("versionCode"));
                    }
                    if (!tagAppJsonObj.isNull("marketName")){
                        appInfo.setMarketname(tagAppJsonObj.getString("marketName"));
                    }
                    
                    if (!tagAppJsonObj.isNull("catalog")){
                        appInfo.setCatalog(tagAppJsonObj.getInt("catalog"));
                    }
                    
                    if (!tagAppJsonObj.isNull("superScriptId")) {
                        appInfo.setmAppMark(tagAppJsonObj.getString("superScriptId"));
                    }
                    if (!tagAppJsonObj.isNull("subCatalog")) {
                        appInfo.setSubCatalog(tagAppJsonObj.getInt("subCatalog"));
                    }
                    if (!tagAppJsonObj.isNull("superScriptName")) {
                        appInfo.setmAppMarkName(tagAppJsonObj.getString("superScriptName"));
                    }
                    if (!tagAppJsonObj.isNull("tagAttribute")) {
                        appInfo.setmAppKindId(tagAppJsonObj.getString("tagAttribute"));
                    }
                    if (!tagAppJsonObj.isNull("logoThUrls")) {
                        // logoThUrls is stored twice: as thumbnail URLs whenever present, and as
                        // the app brief only when it is also non-empty.
                        appInfo.setLogoThUrls(tagAppJsonObj.getString("logoThUrls"));
                    }
                    if (!tagAppJsonObj.isNull("logoThUrls") && !TextUtils.isEmpty(tagAppJsonObj.getString("logoThUrls"))) {
                        appInfo.setAppBrief(tagAppJsonObj.getString("logoThUrls"));
                    }     
                    // A non-empty logoHdUrl overwrites the logoUrl set above, so this block must
                    // stay after that one.
                    if (!tagAppJsonObj.isNull("logoHdUrl")) {
                        String logoHdUrl = tagAppJsonObj.getString("logoHdUrl");
                        if (!TextUtils.isEmpty(logoHdUrl)) {
                            appInfo.setLogoUrl(logoHdUrl);
                        }
                    }         
                    if (!tagAppJsonObj.isNull("scSta")) {
                        appInfo.setUnion(tagAppJsonObj.getInt("scSta"));
                    }
                    
                    if (!tagAppJsonObj.isNull("minsdkversion")){
                        // The cast keeps the low 16 bits, so values above 32767 wrap; for example,
                        // 40000 becomes -25536.
                        appInfo.setmMinsdkVersion((short) tagAppJsonObj.getInt("minsdkversion"));
                    }
                    if (!tagAppJsonObj.isNull("marketAppId")){
                        appInfo.setmMarketAppId(tagAppJsonObj.getInt("marketAppId"));
                    }
                    if (!tagAppJsonObj.isNull("subCatalogName")){
                        appInfo.setSubCatalogName(tagAppJsonObj.getString("subCatalogName"));
                    }
                    if (!tagAppJsonObj.isNull("shortDesc")){
                        appInfo.setDescription(tagAppJsonObj.getString("shortDesc"));
                    }
                    if (!tagAppJsonObj.isNull("pushTime")){
                        // The push time is converted by StringUtil.parseTimestamp and stored as
                        // the download id.
                        appInfo.setDownloadId(StringUtil.parseTimestamp(tagAppJsonObj.getString("pushTime")));
                    }
                    if (!tagAppJsonObj.isNull("indexThUrls")){
                        appInfo.setAppAuthor(tagAppJsonObj.getString("indexThUrls"));
                    }
                    if (!tagAppJsonObj.isNull("indexImgUrl")){
                        appInfo.setAppIntro(tagAppJsonObj.getString("indexImgUrl"));
                    }
                    // Runs after every JSON field has been copied, so nothing set here is
                    // overwritten by the lines above.
                    mergeLocalState(downlodApps, appInfo);
                    
                    appInfos.add(appInfo);
                }
                
                categoryBean.setItems(appInfos);
                categoryBeans.add(categoryBean);
            }
        } catch (JSONException e) {
            // Any JSON error prints the trace and returns null, dropping the partly built
            // category.
            e.printStackTrace();
            return null;
        }
        
        // The caller receives the first category's AppInfo list, not the CategoryBean, so topic
        // name and subtitle are not returned.
        if (categoryBeans.size() > 0){
            CategoryBean firstCategory = categoryBeans.get(0);
            if (null != firstCategory) {
                return firstCategory.getItems();
            }
        }
        return null;
    }
}
