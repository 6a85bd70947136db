/*
 * Fetches the first topic of a fixed tag feed and returns it as one CategoryBean holding its apps
 * as AppInfo items. The constructor forces action id 65, getUrl always asks for page 1 with 3
 * rows, and handleData hands the reply to parseTopic. parseTopic reads the downloading apps from
 * the database, copies the known JSON fields of each app into an AppInfo, and passes each app with
 * that list to mergeLocalState before adding it. The topic's patch URL and subtitle record the
 * same feed without paging parameters, together with the names of those parameters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAppsRequest2 extends BaseMsg {

    public TopicAppsRequest2(int viewId, int actionId, HashMap<String, Object> sendData) {
        super(viewId, actionId, sendData);
        this.actionId = 65;
    }

    @Override
    public boolean getIsUseCache() {
        return true;
    }

    @Override
    public String getUrl() {
        // The tag number, page and row count are fixed; sendData is not consulted.
        return UrlConfig.cdnApiPath + "tagapp/tag/mobile/apps-motag/v2/" + 207
                + ".json?page=1&rows=3";
    }
    
    @Override
	public Object handleData(String data) {
		return parseTopic(data);
	}
    
    public Object parseTopic(String data) {
        // Only null is rejected up front. Empty or invalid text throws JSONException, which is
        // caught at the end and also returns null.
        if (data == null) {
            return null;
        }
        
        ArrayList<CategoryBean> topicCatagory = new ArrayList<CategoryBean>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            // A missing or JSON null "data" or "topic-apps" key returns null, since isNull treats
            // both cases alike.
            if (jsonObject.isNull("data")) {
                return null;
            }
            jsonObject = jsonObject.getJSONObject("data");
            
            if (jsonObject.isNull("topic-apps")) {
                return null;
            }
            
            // The downloading-app list below is queried once, before the loop, and that same list
            // is passed to mergeLocalState for every app.
            JSONArray topicArray = jsonObject.getJSONArray("topic-apps");
            
            // 获取正在下载的应用列表
            ArrayList<DownloadInfo> downloadingAppList = (ArrayList<DownloadInfo>) DbInvokeManager.getInstance()
                    .runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", 
                    		null, SQLType.QUERY, 
                    		"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            
            // The i < 1 bound means only the first topic is built even when the array holds
            // several. An empty array leaves the result list empty, so the method returns null.
            for (int i = 0; i < 1 && i < topicArray.length(); i++) {
                CategoryBean topic = new CategoryBean();
                JSONObject topicObject = topicArray.getJSONObject(i);
                // 专题名字
                if (!topicObject.isNull("name")) {
                    topic.setName(topicObject.getString("name"));
                }
                // The patch URL is the feed path with no query, and the subtitle is the JSON array
                // ["page","rows"], naming the parameters the patch URL leaves out.
                topic.setPatchLoadUrl(UrlConfig.cdnApiPath
                        + "tagapp/tag/mobile/apps-motag/v2/" + 207 + ".json");
                topic.setSubtitle("[\"page\",\"rows\"]");
                
                // A topic without "tagApps", or with an empty one, makes the whole call return
                // null rather than a topic with no items.
                if (topicObject.isNull("tagApps")) {
                    return null;
                }
                
                JSONArray topicAppArray = topicObject.getJSONArray("tagApps");
                // 专题的应用列表
                int len = topicAppArray.length();
                if (len <= 0) {
                    return null;
                }

                // The list is sized to the app count, since every element of tagApps yields one
                // AppInfo or aborts the call.
                ArrayList<AppInfo> appList = new ArrayList<AppInfo>(len);
                for (int j = 0; j < len; j++) {
                    // 具体app
                    AppInfo topicApp = new AppInfo();
                    JSONObject topicAppObject = topicAppArray.getJSONObject(j);
                    // Each field is copied only when its key exists and is not JSON null. A value
                    // of the wrong type, such as text in "size", throws JSONException and makes
                    // the whole call return null.
                    if (!topicAppObject.isNull("id")) {
                        topicApp.setId(topicAppObject.getInt("id"));
                    }
                    if (!topicAppObject.isNull("name")) {
                        topicApp.setName(topicAppObject.getString("name"));
                    }
                    if (!topicAppObject.isNull("size")) {
                        topicApp.setSize(topicAppObject.getInt("size"));
                    }
                    if (!topicAppObject.isNull("pkname")) {
                        topicApp.setPkname(topicAppObject.getString("pkname"));
                    }
                    if (!topicAppObject.isNull("signatureSha1")) {
                        topicApp.setSignatureSha1(topicAppObject
                                .getString("signatureSha1"));
                    }
                    if (!topicAppObject.isNull("officialSigSha1")) {
                        topicApp.setOfficialSigSha1(topicAppObject
                                .getString("officialSigSha1"));
                    }
                    if (!topicAppObject.isNull("version")) {
                        topicApp.setVersion(topicAppObject.getString("version"));
                    }
                    if (!topicAppObject.isNull("lastUpdateTime")) {
                        topicApp.setLastUpdateTime(topicAppObject
                                .getString("lastUpdateTime"));
                    }
                    if (!topicAppObject.isNull("downloadUrl")) {
                        topicApp.setDownloadUrl(topicAppObject
                                .getString("downloadUrl"));
                    }
                    if (!topicAppObject.isNull("logoUrl")) {
                        topicApp.setLogoUrl(topicAppObject.getString("logoUrl"));
                    }
                    if (!topicAppObject.isNull("downloadRank")) {
                        topicApp.setDownloadRankInt(topicAppObject.getInt("downloadRank"));
                    }
                    if (!topicAppObject.isNull("adActionTypes")) {
                    	topicApp.setAdActionTypes(topicAppObject.getString("adActionTypes"));
                    }
                    if (!topicAppObject.isNull("adPopupTypes")) {
                        topicApp.setAdPopupTypes(topicAppObject.getString("adPopupTypes"));
                    }
                    if (!topicAppObject.isNull("virusKind")) {
                    	topicApp.setVirusKind(topicAppObject.getInt("virusKind"));
                    }
                    if (!topicAppObject.isNull("versionCode")) {
                        topicApp.setVersioncode(topicAppObject.getLong("versionCode"));
                    }
                    if (!topicAppObject.isNull("marketName")) {
                        topicApp.setMarketname(topicAppObject.getString("marketName"));
                    }
                    if (!topicAppObject.isNull("catalog")) {
                        topicApp.setCatalog(topicAppObject.getInt("catalog"));
                    }
                    
                    // 超级角标
                    if (!topicAppObject.isNull("superScriptId")) {
                        topicApp.setmAppMark(topicAppObject.getString("superScriptId"));
                    }
                    if (!topicAppObject.isNull("subCatalog")) {
                        topicApp.setSubCatalog(topicAppObject.getInt("subCatalog"));
                    }
                    // 超级角标name
                    if (!topicAppObject.isNull("superScriptName")) {
                        topicApp.setmAppMarkName(topicAppObject.getString("superScriptName"));
                    }
                    
                    if (!topicAppObject.isNull("tagAttribute")) {
                        topicApp.setmAppKindId(topicAppObject.getString("tagAttribute"));
                    }
                    
                    // logoThUrls is stored twice: always as the thumbnail URLs, and also as the
                    // app brief when it is not empty.
                    if (!topicAppObject.isNull("logoThUrls")) {
                        topicApp.setLogoThUrls(topicAppObject.getString("logoThUrls"));
                    }

                    // 应用简介, 图片地址
                    if (!topicAppObject.isNull("logoThUrls")) {
                        String brief = topicAppObject.getString("logoThUrls");
                        if (!TextUtils.isEmpty(brief)) {
                            topicApp.setAppBrief(topicAppObject.getString("logoThUrls"));
                        }
                    }

                    // 高清图片地址
                    if (!topicAppObject.isNull("logoHdUrl")) {
                        // logoHdUrl is read after logoUrl and replaces the logo URL only when it
                        // is non-empty, so an empty HD value keeps the plain logo.
                        String brief = topicAppObject.getString("logoHdUrl");
                        if (!TextUtils.isEmpty(brief)) {
                            topicApp.setLogoUrl(brief);
                        }
                    }
                    
                    // 联合扫描id
                    if (!topicAppObject.isNull("scSta")) {
                        topicApp.setUnion(topicAppObject.getInt("scSta"));
                    }
                    
                    // 最低支持的SDK版本
                    if (!topicAppObject.isNull("minsdkversion")) {
                        // The cast to short keeps only the low 16 bits of minsdkversion.
                        topicApp.setmMinsdkVersion((short) topicAppObject
                                .getInt("minsdkversion"));
                    }
                    
                    // market id
                    if (!topicAppObject.isNull("marketAppId")) {
                        topicApp.setmMarketAppId(topicAppObject.getInt("marketAppId"));
                    }

                    if (!topicAppObject.isNull("subCatalogName")) {
                        topicApp.setSubCatalogName(topicAppObject.getString("subCatalogName"));
                    }

                    if (!topicAppObject.isNull("description")) {
                        topicApp.setDescription(topicAppObject.getString("description"));
                    }

                    if (!topicAppObject.isNull("pushTime")) {// 时间
                        // The pushTime text is converted by StringUtil.parseTimestamp, and the
                        // result is kept in the download id field.
                        topicApp.setDownloadId(StringUtil.parseTimestamp(topicAppObject.getString("pushTime")));
                    }

                    // indexThUrls is kept as the app author, and the topic picture address
                    // indexImgUrl is kept as the app intro.
                    if (!topicAppObject.isNull("indexThUrls")) {
                        topicApp.setAppAuthor(topicAppObject.getString("indexThUrls"));
                    }

                    if (!topicAppObject.isNull("indexImgUrl")) {// 专题图片
                        topicApp.setAppIntro(topicAppObject.getString("indexImgUrl"));
                    }
                    // 获取应用下载状态
                    mergeLocalState(downloadingAppList, topicApp);
                    // The app is added only after mergeLocalState has run on it with the
                    // downloading list.
                    appList.add(topicApp);
                }
                topic.setItems(appList);
                topicCatagory.add(topic);
            }
        } catch (JSONException e) {
            // The stack trace is printed and null returned, discarding any topic already built.
            e.printStackTrace();
            return null;
        }
        // Because the loop builds at most one topic, the result is that topic, or null when
        // topic-apps was empty.
        return topicCatagory.size() > 0 ? topicCatagory.get(0) : null;
    }
}
