/*
 * Builds the request URL for a single app's detail record and turns the JSON reply into an
 * AppBean2 with its related apps and tags. getUrl reads the sendData map and either puts a
 * positive id in the path or looks the app up by package name plus an optional signature digest.
 * handleData passes the reply text to parseAppDetail. That method copies each present field of the
 * "data" object into the bean, appends related apps through the inherited parseAppInfo, and
 * attaches tags through parseTags. The constructor sets actionId to 1, the only value getUrl and
 * handleData act on; any other value makes both return null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ExtraItemBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现应用页接口数据获取
 * 
 */
public class AppDetailRequest extends BaseMsg {
    /**
     * 构造方法
     * 
     * @param action_id
     * @param view_id
     */
    public AppDetailRequest(int action_id, int view_id, HashMap<String, Object> data) {
        super(action_id, view_id, data);
        // Runs after the superclass constructor, so the action_id argument does not choose the
        // branch taken in getUrl or handleData.
        actionId = 1;
    }

    @Override
    public String getUrl() {
        switch (actionId) {
            case 1:
                // With no map, or an empty one, there is nothing to build a URL from, so no URL is
                // returned.
                if (null == sendData || sendData.size() <= 0) {

                    return null;
                } else {
                    Object idTemp = sendData.get("id");
                    int id;
                    // instanceof is already false for null. An id stored as any other type, such
                    // as a Long or a String, is treated as 0 and falls through to the package-name
                    // lookup.
                    if (idTemp != null && idTemp instanceof Integer) {
                        id = (Integer) sendData.get("id");
                    } else {
                        id = 0;
                    }

                    // Example: id 123 gives cdnApiPath + "app/123.json?ver=1".
                    if (id > 0) {
                        return UrlConfig.cdnApiPath + "app/" + id + ".json?ver=1";
                    } else if (id == 0) {
                        String pkname = (String) sendData.get("pkname");
                        String signatureSha1 = (String) sendData
                                .get("signaturesha1");
                        // The signaturesha1 parameter is appended only when its value is not
                        // blank; otherwise the package name alone identifies the app.
                        if (StringUtil.isBlank(signatureSha1)) {
                            return UrlConfig.cdnApiPath + "app/" + id + ".json?pkname=" + pkname;

                        } else {
                            return UrlConfig.cdnApiPath + "app/" + id + ".json?pkname=" + pkname
                                    + "&signaturesha1=" + signatureSha1;
                        }
                    }
                    // A negative id reaches this point and produces no URL.
                    return null;

                }

        }
        return null;

    }

    @Override
    public Object handleData(String data) {
        switch (actionId) {
            case 1:
                // Result is an AppBean2, or null when the text is empty or fails to parse.
                return parseAppDetail(data);

            default:
                return null;
        }
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }

    /**
     * 解析应用详情接口返回的json
     * 
     * @param json
     * @return
     */
    private AppBean2 parseAppDetail(String json) {
        // Null or empty reply text returns null without attempting a parse.
        if (null == json || json.length() == 0) {
            return null;
        }
        AppBean2 appDetailBean = new AppBean2();
        try {
            JSONObject jsonRoot = new JSONObject(json);
            // Every detail field lives under "data". If "data" is missing or is not an object, a
            // JSONException is thrown and caught below, so the method returns null.
            jsonRoot = jsonRoot.getJSONObject("data");
            // Each key is copied only when present and not JSON null, so absent keys leave the
            // bean's defaults. A getInt on a non-numeric value throws and discards the whole bean.
            if (!jsonRoot.isNull("version")) {
                appDetailBean.setVersion(jsonRoot.getString("version")); // 版本
            }
            if (!jsonRoot.isNull("marketName")) {
                appDetailBean.setMarketName(jsonRoot.getString("marketName"));
            }
            if (!jsonRoot.isNull("subCatalog")) {
                appDetailBean.setSubCatalog(jsonRoot.getInt("subCatalog"));// 应用分组ID
            }
            if (!jsonRoot.isNull("name")) {
                appDetailBean.setName(jsonRoot.getString("name"));// 应用名称
            }
            if (!jsonRoot.isNull("size")) {
                appDetailBean.setSize(jsonRoot.getInt("size"));// 大小
            }
            if (!jsonRoot.isNull("downloadUrl")) {
                appDetailBean.setDownloadUrl(jsonRoot.getString("downloadUrl"));
            }
            if (!jsonRoot.isNull("logoUrl")) {
                appDetailBean.setLogoUrl(jsonRoot.getString("logoUrl"));// 图标
            }
            if (!jsonRoot.isNull("logoThUrls")) {
                appDetailBean.setLogoThUrls(jsonRoot.getString("logoThUrls"));// 图标
            }
            if (!jsonRoot.isNull("description")) {
                appDetailBean.setDescription(jsonRoot.getString("description"));// 应用描述
            }
            if (!jsonRoot.isNull("updateInfo")) {
                appDetailBean.setUpdateInfo(jsonRoot.getString("updateInfo"));// 更新描述
            }
            if (!jsonRoot.isNull("publisherShortName")) {
                appDetailBean.setPublisherShortName(jsonRoot.getString("publisherShortName"));// 开发者
            }
            if (!jsonRoot.isNull("minsdkversion")) {
                appDetailBean.setMinsdkversion(jsonRoot.getInt("minsdkversion"));
            }
            if (!jsonRoot.isNull("osversion")) {
                appDetailBean.setOsversion(jsonRoot.getString("osversion"));
            }
            if (!jsonRoot.isNull("lastUpdateTime")) {
                appDetailBean.setLastUpdateTime(jsonRoot.getString("lastUpdateTime"));// 更新时间
            }
            if (!jsonRoot.isNull("detailUrl")) {
                appDetailBean.setDetailUrl(jsonRoot.getString("detailUrl"));// 应用详情页URL
            }
            if (!jsonRoot.isNull("downloadRank")) {
                appDetailBean.setDownloadRankInt(jsonRoot.getInt("downloadRank"));// 下载排行
            }
            if (!jsonRoot.isNull("pageUrl")) {
                appDetailBean.setPageUrl(jsonRoot.getString("pageUrl"));
            }
            if (!jsonRoot.isNull("shortDesc")) {
                appDetailBean.setShortDesc(jsonRoot.getString("shortDesc"));
            }
            // 截图的urls
            if (!jsonRoot.isNull("strImageUrls")) {
                // Screenshot URLs are comma-separated, so "a.png,b.png" becomes a two-element
                // array. The image lists below use semicolons instead.
                appDetailBean.setStrImageUrls(jsonRoot.getString("strImageUrls").split(","));
            }
            if (!jsonRoot.isNull("officeHomepage")) {
                appDetailBean.setOfficeHomepage(jsonRoot.getString("officeHomepage"));
            }
            if (!jsonRoot.isNull("signatureSha1")) {
                appDetailBean.setSignatureSha1(jsonRoot.getString("signatureSha1"));
            }
            if (!jsonRoot.isNull("officialSigSha1")) {
                appDetailBean.setOfficialSigSha1(jsonRoot.getString("officialSigSha1"));
            }
            if (!jsonRoot.isNull("adActionTypes")) {
                appDetailBean.setAdActionTypes(jsonRoot.getString("adActionTypes"));
            }

            if (!jsonRoot.isNull("adPopupTypes")) {
                appDetailBean.setAdPopupTypes(jsonRoot.getString("adPopupTypes"));
            }
            if (!jsonRoot.isNull("adRisk")) {
                appDetailBean.setAdRisk(jsonRoot.getInt("adRisk"));// 恶意评级
            }
            if (!jsonRoot.isNull("virusKind")) {
                appDetailBean.setVirusKind(jsonRoot.getInt("virusKind"));
            }
            if (!jsonRoot.isNull("versionCode")) {
                appDetailBean.setVersionCode(jsonRoot.getInt("versionCode"));
            }
            if (!jsonRoot.isNull("virusBehaviors")) {
                appDetailBean.setVirusBehaviors(jsonRoot.getInt("virusBehaviors"));
            }
            if (!jsonRoot.isNull("appId")) {
                appDetailBean.setAppId(jsonRoot.getInt("appId"));
            }
            if (!jsonRoot.isNull("logo1url")) {
                appDetailBean.setLogo1url(jsonRoot.getString("logo1url"));
            }
            if (!jsonRoot.isNull("pkname")) {
                appDetailBean.setPkname(jsonRoot.getString("pkname"));// 包名
            }
            if (!jsonRoot.isNull("tagAttribute")) {
                // tagAttribute is stored as the app kind id.
                appDetailBean.setmAppKindId(jsonRoot.getString("tagAttribute"));// 一组标识
            }
            if (!jsonRoot.isNull("smallImgUrls")) {
                // Split on ";", unlike strImageUrls above, which splits on ",".
                appDetailBean.setSmallImgUrls(jsonRoot.getString("smallImgUrls").split(";"));
            }
            if (!jsonRoot.isNull("middelImgUrls")) {
                // The JSON key is read with the spelling middelImgUrls.
                appDetailBean.setMiddleImgUrls(jsonRoot.getString("middelImgUrls").split(";"));
            }
            if (!jsonRoot.isNull("bigImgUrls")) {
                appDetailBean.setBigImgUrls(jsonRoot.getString("bigImgUrls").split(";"));
            }
            if (!jsonRoot.isNull("marketAppId")) {
                appDetailBean.setmMarketAppId(jsonRoot.getInt("marketAppId"));
            }
            if (!jsonRoot.isNull("subCatalogName")) {
                appDetailBean.setmSubCatalogName(jsonRoot.getString("subCatalogName"));
            }
            if (!jsonRoot.isNull("softDesc")) {
                appDetailBean.setCatalogTitle(jsonRoot.getString("softDesc"));
            }
            if (!jsonRoot.isNull("catalog")) {
                appDetailBean.setDisplayMode(jsonRoot.getInt("catalog"));
            }
            if (!jsonRoot.isNull("rcmTitle")) {
                appDetailBean.setRcmTitle(jsonRoot.getString("rcmTitle"));
            }
            // 获取相关应用
            if (!jsonRoot.isNull("appRelativeList")) {
                JSONArray items = jsonRoot.getJSONArray("appRelativeList");
                // New entries are added to the list the bean already holds, so getRelatedApps must
                // return a non-null list.
                ArrayList<AppInfo> appInfos = appDetailBean.getRelatedApps();
                ArrayList downlodApps = (ArrayList) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                if (items.length() > 0) {
                    AppInfo appInfo;
                    JSONObject subObj;
                    for (int i = 0; i < items.length(); i++) {
                        // opt gives null for a JSON-null or missing slot; such slots are skipped
                        // rather than parsed.
                        if (items.opt(i) == null) {
                            continue;
                        }
                        subObj = (JSONObject) items.opt(i);
                        if (subObj == null) {
                            continue;
                        }
                        // parseAppInfo is inherited from BaseMsg and builds one AppInfo from each
                        // related-app object.
                        appInfo = parseAppInfo(subObj);
                        appInfos.add(appInfo);
                    }
                    // An empty related-app array skips this step and leaves the bean's list as it
                    // was.
                    appDetailBean.setRelatedApps(appInfos);
                }
            }
            // Tags are read from the top level of the reply, not from "data", so the full text is
            // parsed a second time here. Any failure there yields null tags without discarding the
            // bean.
            appDetailBean.setExtraItems(parseTags(json));

        } catch (JSONException e) {
            // Any JSON error discards the partly filled bean, so callers get either a full parse
            // or null.
            appDetailBean = null;
        }
        return appDetailBean;
    }

    /**
     * 解析标签
     * 
     * @param json
     * @return
     */
    public ArrayList<ExtraItemBean> parseTags(String json) {
        // Returns null for empty input, for a missing or null "tags" key, and for text that is not
        // valid JSON. In the last case the stack trace is printed.
        if (null == json || json.length() == 0) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (!jsonObj.isNull("tags")) {
                return parseTagArray(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析标签
     * 
     * @param jsonObj
     * @return
     * @throws JSONException
     */
    public ArrayList<ExtraItemBean> parseTagArray(JSONObject jsonObj) throws JSONException {
        // Precondition: "tags" must exist as an array, or this throws. A non-object element makes
        // getJSONObject throw and abandons the whole list. An empty array yields an empty list,
        // not null.
        JSONArray tagList = jsonObj.getJSONArray("tags");
        int num = tagList.length();
        ArrayList<ExtraItemBean> extraItems = new ArrayList<ExtraItemBean>();
        for (int i = 0; i < num; i++) {
            JSONObject obj = tagList.getJSONObject(i);
            ExtraItemBean extraItem = new ExtraItemBean();
            if (!obj.isNull("id"))
                extraItem.setId(obj.getInt("id"));

            if (!obj.isNull("name"))
                extraItem.setName(obj.getString("name"));

            if (!obj.isNull("pageUrl"))
                extraItem.setPageUrl(obj.getString("pageUrl"));

            // A tag is added even when none of its three fields are present, so list size always
            // equals array length.
            extraItems.add(extraItem);
        }
        return extraItems;
    }
}
