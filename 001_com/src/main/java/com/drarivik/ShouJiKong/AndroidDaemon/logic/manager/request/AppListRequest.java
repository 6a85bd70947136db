/*
 * Builds request URLs and parses JSON responses for a family of app-list actions: rankings,
 * search, timeline, increments, download counts, tag lists, hot lists, recommendation lists and
 * related apps, all chosen by the inherited actionId. getUrl turns sendData into a URL for each
 * action. Most actions fall back to a fixed first-page URL with 20 rows when sendData is null.
 * handleData dispatches the same actionId to one of three parsers, which return a List of AppInfo,
 * a ResultBundle or a SparseArray. Each parser queries the downloading-app table through
 * DbInvokeManager at most once per response and passes that result, with every parsed app, to
 * mergeLocalState. getIsUseCache and getIsReportData give per-action flags.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import android.util.SparseArray;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppSummaryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTagInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ResultBundle;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; behaviour is selected by the inherited actionId, and the input
 * comes from the inherited sendData map.
 */
public class AppListRequest extends BaseMsg {
    /**
     * Both ints and the map go straight to BaseMsg; getUrl and handleData later read actionId and
     * sendData from there.
     */
    public AppListRequest(int paramInt1, int paramInt2, HashMap<String, Object> paramHashMap) {
        super(paramInt1, paramInt2, paramHashMap);
    }

    @Override
    public String getUrl()
    {
        // Stays null for any action id without a case, so such requests have no URL.
        String str = null;
        switch (this.actionId)
        {
        case 3:
            // Actions 3, 4 and 29 all use getRankUrl. Without sendData they request catalog 2, 1
            // and 120 respectively, each at page 1 with 20 rows.
            str = this.sendData == null ? UrlConfig.cdnApiPath + "rankMonthTop.json?ver=1&catalog=2&page=1&rows=20" : getRankUrl(this.sendData);
            break;
        case 4:
            str = this.sendData == null ? UrlConfig.cdnApiPath + "rankMonthTop.json?ver=1&catalog=1&page=1&rows=20" : getRankUrl(this.sendData);
            break;
        case 5:
            // With sendData, getSearchUrl requires only a non-null map. All the other builders
            // also reject an empty map.
            str = this.sendData == null ? UrlConfig.cdnApiPath + "s/searchWithSimilarApp.json?ver=3&page=1&rows=20&q=shoujiduba" : getSearchUrl(this.sendData);
            break;
        case 11:
        case 37:
            // Actions 11 and 37 build the same timeline URL and share a parser; they differ only
            // in getIsUseCache.
            str = this.sendData == null ? UrlConfig.cdnApiPath + "mobile/app-timeline-list.json?ver=1&page=1&rows=20&type=0&tagver=2&orderRank=1" : getTimelineUrl((Map) this.sendData);
            break;
        case 12:
            str = this.sendData == null ? UrlConfig.cdnApiPath + "increment.json?ver=1&page=1&rows=20" : getIncrementUrl(this.sendData);
            break;
        case 15:
            str = this.sendData == null ? UrlConfig.cdnApiPath + "countdownload.json?ver=1&page=1&rows=20" : getCountdownUrl(this.sendData);
            break;
        case 18:
            // Unlike the other cases, a missing or non-Integer key falls back to 0 instead of
            // being unboxed blindly. A null sendData therefore yields tagId=0, tagType=0, page=0
            // and rows=0.
            int i = 0;
            int j = 0;
            int k = 0;
            int m = 0;
            if (this.sendData != null) {
                if ((this.sendData.get("tagId") instanceof Integer))
                    i = ((Integer) this.sendData.get("tagId")).intValue();
                if ((this.sendData.get("tagType") instanceof Integer))
                    j = ((Integer) this.sendData.get("tagType")).intValue();
                if ((this.sendData.get("page") instanceof Integer))
                    k = ((Integer) this.sendData.get("page")).intValue();
                if ((this.sendData.get("rows") instanceof Integer))
                    m = ((Integer) this.sendData.get("rows")).intValue();
            }
            // Example: sendData {tagId=7, tagType=1, page=2, rows=20} gives cdnApiPath +
            // "catalog/labelortag-app-list.json?ver=1&tagId=7&tagType=1&page=2&rows=20".
            str = new StringBuffer(UrlConfig.cdnApiPath + "catalog/labelortag-app-list.json?ver=1").append("&tagId=").append(i).append("&tagType=").append(j).append("&page=").append(k).append("&rows=").append(m).toString();
            break;
        case 20:
        case 21:
            // Actions 20 and 21 produce identical URLs. There is no default here, so a null or
            // empty sendData gives a null URL.
            str = getHotUrl(this.sendData);
            break;
        case 22:
            // Has no default URL either; a null or empty map gives null.
            str = getIncrementCatalogUrl(this.sendData);
            break;
        case 29:
            str = this.sendData == null ? UrlConfig.cdnApiPath + "rankMonthTop.json?ver=1&catalog=120&page=1&rows=20" : getRankUrl(this.sendData);
            break;
        case 38:
            // The boolean selects cataLog=1 for action 38 and cataLog=2 for action 39.
            str = this.sendData == null ? UrlConfig.cdnApiPath + "mobile/appReclist.json?ver=2&page=1&rows=20&cataLog=1" : getReclistUrl(this.sendData, true);
            break;
        case 39:
            str = this.sendData == null ? UrlConfig.cdnApiPath + "mobile/appReclist.json?ver=1&page=1&rows=20&cataLog=2" : getReclistUrl(this.sendData, false);
            break;
        case 40:
            // Returns null unless sendData holds an "id" key.
            str = getAppRelativeUrl(this.sendData);
            break;
        default:
            break;
        }
        return str;
    }

    /**
     * The id must be stored as a String because it is cast. For example, id "123" gives cdnApiPath
     * + "app/getAppRelative/123.json".
     */
    private String getAppRelativeUrl(HashMap<String, Object> paramMap) {
        String str = null;
        if ((paramMap != null) && (paramMap.size() > 0) && (paramMap.containsKey("id"))) {
            String strId = (String) paramMap.get("id");
            StringBuffer localStringBuffer = new StringBuffer(UrlConfig.cdnApiPath + "app/getAppRelative");
            localStringBuffer.append("/");
            localStringBuffer.append(strId);
            localStringBuffer.append(".json");
            str = localStringBuffer.toString();
        }
        return str;
    }

    /**
     * Requires page and rows as Integer values, since both are unboxed unconditionally. The type
     * and strDate keys are optional and are appended only when present.
     */
    private String getReclistUrl(HashMap<String, Object> paramMap, boolean paramBoolean) {
        String str = null;
        if ((paramMap != null) && (paramMap.size() > 0)) {
            String url = UrlConfig.cdnApiPath;
            if (paramBoolean)
                url = url + "mobile/appReclist.json?ver=1&cataLog=1&";
            else
                url = url + "mobile/appReclist.json?ver=1&cataLog=2&";
            url = url + "&page=" + ((Integer) paramMap.get("page")).intValue() +
                    "&rows=" + ((Integer) paramMap.get("rows")).intValue();
            if (paramMap.containsKey("type"))
                url = url + "&type=" + ((Integer) paramMap.get("type")).intValue();
            if (paramMap.containsKey("strDate"))
                url = url + "&strDate=" + (String) paramMap.get("strDate");
            str = url;
        }
        return str;
    }

    /**
     * Returns null for any action id that has no case. Otherwise the result type depends on the
     * action: a List of AppInfo, a ResultBundle, a SparseArray or the send-data map.
     */
    @Override
    public Object handleData(String json) {
        Object paramString = null;
        switch (this.actionId) {
            default:
                break;
            case 4:
            case 3:
            case 11:
            case 12:
            case 15:
            case 18:
            case 20:
            case 21:
            case 22:
            case 29:
            case 37:
                // Passing false means the response's softDesc is never copied onto the first entry
                // for these actions.
                paramString = parseAppList(json, false);
                break;
            case 5:
                paramString = parseSearchResult(json);
                break;
            case 38:
            case 39:
                paramString = parseAppListWithTags(json);
                break;
            case 40: {
                // Action 40 passes true, so softDesc becomes the description of the first parsed
                // entry.
                List<AppInfo> appList = parseAppList(json, true);
                if (appList != null) {
                    HashMap<String, Object> sendData = getSendData();
                    // When the request has no send data, the parsed list is dropped and null is
                    // returned.
                    if ((sendData == null) || (sendData.size() <= 0))
                        break;
                    // The related apps are stored under "result" next to the request's own keys,
                    // such as "id", so the caller receives both in one map.
                    sendData.put("result", appList);
                    paramString = sendData;
                }
                break;
            }
        }
        return paramString;
    }

    /**
     * Returns null on a JSON error, on an empty result and in the empty-data case below, so
     * callers only ever see null or a non-empty list. Tag categories come before plain apps in the
     * list.
     */
    private List<AppInfo> parseAppList(String paramString, boolean paramBoolean) {
        List<AppInfo> localArrayList = new ArrayList<AppInfo>();
        int total = 0;
        // -1 marks a response with no searchResult field; the value is copied to apps only when it
        // is 0 or more.
        int mSearchResult = -1;
        List<AppInfo> localArrayList3 = null;
        JSONArray array = null;
        try {
            JSONObject localJSONObject = new JSONObject(paramString);

            if (!localJSONObject.isNull("total"))
                total = localJSONObject.getInt("total");
            if (localJSONObject.has("searchResult"))
                mSearchResult = localJSONObject.getInt("searchResult");

            // Queried once here and shared by both the tag parsing and the data loop.
            Object downloadApp = DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
                    "TABLE_NAME_MARKETDOWNLOADINGAPPLIST"
            );

            // Runs before the data array is read, so category entries take the first positions in
            // the list.
            localArrayList = parseTagData("tagData", localArrayList, localJSONObject, downloadApp);
            localArrayList = parseTagData("Rank500", localArrayList, localJSONObject, downloadApp);

            if (!localJSONObject.isNull("data")) {
                array = localJSONObject.getJSONArray("data");
                // An empty data array returns null only when there is no tagData key. With tags
                // present, the tag categories are still returned.
                if (array.length() == 0 && !localJSONObject.has("tagData")) return null;
                ArrayList downloadAppList = (ArrayList) downloadApp;
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject appJson = (JSONObject)array.opt(i);
                    if (appJson == null)
                        continue;
                    AppInfo appInfo = parseAppInfo(appJson);
                    // Every app in the response carries the same response-wide total.
                    appInfo.setTotalNum(total);
                    mergeLocalState(downloadAppList, appInfo);
                    String logoUrl = appInfo.getLogoUrl();
                    if (StringUtil.isBlank(logoUrl) || logoUrl.contains("http")) {
                        if (mSearchResult > -1)
                            appInfo.setSearchResult(mSearchResult);
                        localArrayList.add(appInfo);
                    }
                }
            }

            // The description lands on element 0, which is a tag category rather than a data app
            // when tagData produced entries.
            if ((paramBoolean) && (!localJSONObject.isNull("softDesc")) && (localArrayList.size() > 0))
                localArrayList.get(0).setDescription(localJSONObject.getString("softDesc"));
        } catch (JSONException localJSONException) {
            // Any JSON error discards the entries already parsed.
            return null;
        }

        // An empty list is turned into null.
        if (localArrayList.size() > 0) localArrayList3 = localArrayList;
        return localArrayList3;
    }

    /**
     * Appends to paramList and returns that same list object. Category entries are built only when
     * paramString equals "tagData", ignoring case.
     */
    private List<AppInfo> parseTagData(String paramString, List<AppInfo> paramList, JSONObject paramJSONObject, Object paramObject)
            throws JSONException
    {
        if (paramJSONObject.has(paramString))
        {
            JSONArray localJSONArray = paramJSONObject.getJSONArray(paramString);
            if (localJSONArray != null)
            {
                int i = localJSONArray.length();
                // The clock is read once, so every tag in the array is checked against the same
                // instant.
                long l = System.currentTimeMillis();
                if (paramString.equalsIgnoreCase("tagData"))
                    for (int j = 0; j < i; j++)
                    {
                        CategoryBean localCategoryBean = new CategoryBean();
                        parseCategory(localJSONArray.getJSONObject(j), localCategoryBean, paramObject);
                        // Skip expired tags and type-2 tags without a package name
                        if ((l > localCategoryBean.getUpdateTime()) || ((localCategoryBean.getTotal() == 2) && (StringUtil.isBlank(localCategoryBean.getUrl()))))
                            continue;
                        // Filtering happens before the category is added, so callers see only the
                        // post-filter items.
                        filterCategoryApps(localCategoryBean);
                        paramList.add(localCategoryBean);
                    }
            }
        }
        return paramList;
    }

    // Filters the tag's apps; if fewer than three remain, upgradable apps and apps of download type 3 are added back
    public void filterCategoryApps(CategoryBean category) {
        if ((category == null) || (category.getItems() == null) || (category.getItems().size() == 0))
            return;
        // The copy is taken before filterAppList receives the live item list. This lets the
        // add-back passes still reach apps that the filter removed.
        ArrayList<AppInfo> listItems = new ArrayList<AppInfo>();
        listItems.addAll(category.getItems());
        AppUpgradeManager2.getInstance().filterAppList(category.getItems(), true);
        // For example, five apps reduced to two by the filter triggers both add-back passes. Three
        // or more remaining apps leave the list as the filter left it.
        if (category.getItems().size() < 3) {
            addMatchingApps(category, listItems, true, 0);
            addMatchingApps(category, listItems, false, 3);
        }
    }

    /**
     * Appends to the category's live item list in the order of appInfoList, with no membership
     * check. When isUpgradeListbean is true, downLoadType is ignored.
     */
    public void addMatchingApps(CategoryBean category, ArrayList<AppInfo> appInfoList, boolean isUpgradeListbean, int downLoadType) {
        for (int i = 0; i < appInfoList.size(); i++) {
            AppInfo appInfo = appInfoList.get(i);
            if (isUpgradeListbean) {
                if (appInfo.isUpgradeListbean())
                    category.getItems().add(appInfo);

            } else if (appInfo.getDownLoadType() == downLoadType) {
                category.getItems().add(appInfo);
            }
        }
    }

    /**
     * Several JSON keys go into differently named setters. Type is stored via setTotal, endTime
     * via setUpdateTime and pkname via setUrl, and parseTagData reads these back through getTotal,
     * getUpdateTime and getUrl.
     */
    private void parseCategory(JSONObject paramJSONObject, CategoryBean paramUpTags, Object paramObject)
            throws JSONException
    {
        if (!paramJSONObject.isNull("id"))
            paramUpTags.setId(paramJSONObject.getInt("id"));
        if (!paramJSONObject.isNull("type"))
            paramUpTags.setTotal(paramJSONObject.getInt("type"));
        if (!paramJSONObject.isNull("viewType"))
            paramUpTags.setPageSize(paramJSONObject.getInt("viewType"));
        if (!paramJSONObject.isNull("title"))
            paramUpTags.setName(paramJSONObject.getString("title"));
        if (!paramJSONObject.isNull("shortDesc"))
            paramUpTags.setTitle(paramJSONObject.getString("shortDesc"));
        if (!paramJSONObject.isNull("desc"))
            paramUpTags.setDescription(paramJSONObject.getString("desc"));
        if (!paramJSONObject.isNull("pushTime"))
            paramUpTags.setPushTime(StringUtil.parseTimestamp(paramJSONObject.getString("pushTime")));
        if (!paramJSONObject.isNull("endTime"))
            paramUpTags.setUpdateTime(StringUtil.parseTimestamp(paramJSONObject.getString("endTime")));

        if (!paramJSONObject.isNull("tagId"))
            paramUpTags.setStatus(paramJSONObject.getInt("tagId"));
        if (!paramJSONObject.isNull("pageUrl"))
            paramUpTags.setPatchLoadUrl(paramJSONObject.getString("pageUrl"));
        if (!paramJSONObject.isNull("parameters"))
            paramUpTags.setSubtitle(paramJSONObject.getString("parameters"));
        if (!paramJSONObject.isNull("appId"))
            paramUpTags.setCount(paramJSONObject.getInt("appId"));
        if (!paramJSONObject.isNull("pkname"))
            paramUpTags.setUrl(paramJSONObject.getString("pkname"));

        // Both start as null and are set unconditionally, so a missing icon field leaves the logo
        // fields null.
        String str1 = null;
        String str2 = null;

        if (!paramJSONObject.isNull("iconUrl"))
            str1 = paramJSONObject.getString("iconUrl");
        if (!paramJSONObject.isNull("iconThUrls"))
            str2 = paramJSONObject.getString("iconThUrls");

        paramUpTags.setLogoUrl(str1);
        paramUpTags.setLogoThUrls(str2);
        // Banner falls back to the icon when not given
        String str3 = str1;
        String str4 = str2;
        if (!paramJSONObject.isNull("bannerUrl"))
            str3 = paramJSONObject.getString("bannerUrl");
        if (!paramJSONObject.isNull("bannerThUrls"))
            str4 = paramJSONObject.getString("bannerThUrls");
        paramUpTags.setBannerUrl(str3);
        paramUpTags.setBannerThUrls(str4);

        if (!paramJSONObject.isNull("appList"))
        {
            JSONArray localJSONArray = paramJSONObject.getJSONArray("appList");
            if (localJSONArray != null)
            {
                int i = localJSONArray.length();
                ArrayList<AppInfo> localArrayList = new ArrayList<AppInfo>();
                // paramObject is the downloading-app query result and is cast to a raw ArrayList
                // for mergeLocalState.
                ArrayList localDownloadAppList = (ArrayList)paramObject;
                for (int j = 0; j < i; j++)
                {
                    JSONObject localJSONObject = localJSONArray.getJSONObject(j);
                    AppInfo localAppInfo = new AppInfo();
                    parseTagApp(localJSONObject, localAppInfo);
                    mergeLocalState(localDownloadAppList, localAppInfo);
                    localArrayList.add(localAppInfo);
                    // The same list is set on every iteration. An empty or absent appList leaves
                    // the items unset, and filterCategoryApps then returns early.
                    paramUpTags.setItems(localArrayList);
                }
            }
        }
    }

    /**
     * A JSON error is caught inside this method, so fields read before the error stay set and the
     * caller still merges and adds the app.
     */
    private void parseTagApp(JSONObject paramJSONObject, AppInfo mAppInfo)
    {
        try
        {
            if (!paramJSONObject.isNull("id"))
                mAppInfo.setId(paramJSONObject.getInt("id"));
            if (!paramJSONObject.isNull("name"))
                mAppInfo.setName(paramJSONObject.getString("name"));
            if (!paramJSONObject.isNull("logoUrl"))
                mAppInfo.setLogoUrl(paramJSONObject.getString("logoUrl"));
            if (!paramJSONObject.isNull("version"))
                mAppInfo.setVersion(paramJSONObject.getString("version"));
            if (!paramJSONObject.isNull("catalog"))
                mAppInfo.setCatalog(paramJSONObject.getInt("catalog"));
            if (!paramJSONObject.isNull("versionCode"))
                mAppInfo.setVersioncode(paramJSONObject.getInt("versionCode"));
            if (!paramJSONObject.isNull("pkname"))
                mAppInfo.setPkname(paramJSONObject.getString("pkname"));

            if (!paramJSONObject.isNull("lastUpdateTime"))
                mAppInfo.setLastUpdateTime(paramJSONObject.getString("lastUpdateTime"));
            if (!paramJSONObject.isNull("downloadRank"))
                mAppInfo.setDownloadRankInt(paramJSONObject.getInt("downloadRank"));
            // Size is read as a long here, whereas parseAppFields reads it as an int.
            if (!paramJSONObject.isNull("size"))
                mAppInfo.setSize(paramJSONObject.getLong("size"));
            if (!paramJSONObject.isNull("subCatalog"))
                mAppInfo.setSubCatalog(paramJSONObject.getInt("subCatalog"));
            // The HD logo URL and HD thumbnail list are stored in the appSource and appBrief
            // fields.
            if (!paramJSONObject.isNull("logoHdUrl"))
                mAppInfo.setAppSource(paramJSONObject.getString("logoHdUrl"));
            if (!paramJSONObject.isNull("logoHdThUrls"))
                mAppInfo.setAppBrief(paramJSONObject.getString("logoHdThUrls"));
            if (!paramJSONObject.isNull("downloadUrl"))
                mAppInfo.setDownloadUrl(paramJSONObject.getString("downloadUrl"));
            if (!paramJSONObject.isNull("marketname")) {
                mAppInfo.setMarketname(paramJSONObject.getString("marketname"));
            }
            if (!paramJSONObject.isNull("marketAppId")) {
                mAppInfo.setmMarketAppId(paramJSONObject.getInt("marketAppId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on a JSON error or on an empty data array. If data is absent, the bundle
     * carries the total, type and suggestions but no entries.
     */
    private ResultBundle parseSearchResult(String jsonString) {
        ResultBundle resultReturn = new ResultBundle();

        int mTotalNum = 0;
        int mSearchResult = -1;

        try {
            JSONObject jsonTotal = new JSONObject(jsonString);

            if ( !jsonTotal.isNull("total") ) {
                mTotalNum = jsonTotal.getInt("total");
            }

            // Set before data is inspected, but it is lost if the bundle is later replaced by
            // null.
            resultReturn.setTotalCount(mTotalNum);

            // Defaults to 0 when the response has no resultType.
            int resultType = 0;
            if (jsonTotal.has("resultType"))
                resultType = jsonTotal.getInt("resultType");
            resultReturn.setResultType(resultType);

            // Names are set only when at least one suggestion exists; each element is cast to
            // String.
            if (!jsonTotal.isNull("spellSuggestions")) {
                JSONArray localJSONArray2 = jsonTotal.getJSONArray("spellSuggestions");
                if (localJSONArray2.length() > 0) {
                    ArrayList<String> localArrayList = new ArrayList<String>();
                    for (int i = 0; i < localJSONArray2.length(); i++)
                        localArrayList.add(((String) localJSONArray2.opt(i)));
                    resultReturn.setNames(localArrayList);
                }
            }

            if (jsonTotal.has("searchResult"))
                mSearchResult = jsonTotal.getInt("searchResult");
            if (!jsonTotal.isNull("data")) {
                JSONArray jsonAppListTemp = jsonTotal.getJSONArray("data");
                int countListLength = jsonAppListTemp.length();

                // An empty array discards the whole bundle, including the total and spell
                // suggestions already set.
                if ( countListLength == 0 ) {
                    resultReturn = null;
                } else {
                    // The downloading-app table is queried only when there are entries to merge.
                    Object downloadingAppList = DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
                            SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    ArrayList<AppSummaryBean> appList = new ArrayList<AppSummaryBean>();
                    ArrayList downloadingApps = (ArrayList) downloadingAppList;

                    for (int j = 0; j < countListLength; j++) {
                        JSONObject jsonObject = (JSONObject) jsonAppListTemp.opt(j);

                        if ( null != jsonObject ) {
                            AppSummaryBean appInfo = new AppSummaryBean();
                            parseAppFields(jsonObject, appInfo);

                            appInfo.setTotalNum(mTotalNum);
                            mergeLocalState( downloadingApps, appInfo );

                            String logoStr = appInfo.getLogoUrl();
                            if (StringUtil.isBlank(logoStr) || logoStr.contains("http")) {
                                if (mSearchResult > -1)
                                    appInfo.setSearchResult(mSearchResult);
                                appList.add(appInfo);
                            }
                        }
                    }

                    // Can be an empty list when every entry failed the logo check. This differs
                    // from parseAppList, which returns null in that case.
                    resultReturn.setEntries(appList);
                }
            }
        } catch (JSONException e) {
            resultReturn = null;
        }
        return resultReturn;
    }

    /**
     * Later keys overwrite earlier ones, so the order of these checks decides which value wins.
     * Examples are marketName over marketname, the HD logo fields over the plain ones, and
     * description over shortDesc for AppSummaryBean.
     */
    protected <T extends AppInfo> void parseAppFields(JSONObject paramJSONObject, T paramApp) throws JSONException {

        if (!paramJSONObject.isNull("id"))
            paramApp.setId(paramJSONObject.getInt("id"));
        if (!paramJSONObject.isNull("name"))
            paramApp.setName(paramJSONObject.getString("name"));
        if (!paramJSONObject.isNull("size"))
            paramApp.setSize(paramJSONObject.getInt("size"));
        if (!paramJSONObject.isNull("pkname"))
            paramApp.setPkname(paramJSONObject.getString("pkname"));

        if (!paramJSONObject.isNull("signatureSha1"))
            paramApp.setSignatureSha1(paramJSONObject.getString("signatureSha1"));
        if (!paramJSONObject.isNull("officialSigSha1"))
            paramApp.setOfficialSigSha1(paramJSONObject.getString("officialSigSha1"));

        if (!paramJSONObject.isNull("version"))
            paramApp.setVersion(paramJSONObject.getString("version"));
        if (!paramJSONObject.isNull("lastUpdateTime"))
            paramApp.setLastUpdateTime(paramJSONObject.getString("lastUpdateTime"));

        if (!paramJSONObject.isNull("downloadUrl"))
            paramApp.setDownloadUrl(paramJSONObject.getString("downloadUrl"));
        if (!paramJSONObject.isNull("logoUrl"))
            paramApp.setLogoUrl(paramJSONObject.getString("logoUrl"));

        if (!paramJSONObject.isNull("downloadRank"))
            paramApp.setDownloadRankInt(paramJSONObject.getInt("downloadRank"));

        if (!paramJSONObject.isNull("adActionTypes"))
            paramApp.setAdActionTypes(paramJSONObject.getString("adActionTypes"));
        if (!paramJSONObject.isNull("adPopupTypes"))
            paramApp.setAdPopupTypes(paramJSONObject.getString("adPopupTypes"));
        if (!paramJSONObject.isNull("virusKind"))
            paramApp.setVirusKind(paramJSONObject.getInt("virusKind"));

        if (!paramJSONObject.isNull("versionCode"))
            paramApp.setVersioncode(paramJSONObject.getLong("versionCode"));
        if (!paramJSONObject.isNull("marketname"))
            paramApp.setMarketname(paramJSONObject.getString("marketname"));
        // When both spellings are present, marketName is applied last and wins.
        if (!paramJSONObject.isNull("marketName"))
            paramApp.setMarketname(paramJSONObject.getString("marketName"));
        if (!paramJSONObject.isNull("catalog"))
            paramApp.setCatalog(paramJSONObject.getInt("catalog"));

        if (!paramJSONObject.isNull("superScriptId"))
            paramApp.setmAppMark(paramJSONObject.getString("superScriptId"));
        if (!paramJSONObject.isNull("subCatalog"))
            paramApp.setSubCatalog(paramJSONObject.getInt("subCatalog"));
        if (!paramJSONObject.isNull("superScriptName"))
            paramApp.setmAppMarkName(paramJSONObject.getString("superScriptName"));
        if (!paramJSONObject.isNull("tagAttribute"))
            paramApp.setmAppKindId(paramJSONObject.getString("tagAttribute"));

        if (!paramJSONObject.isNull("logoThUrls"))
            paramApp.setLogoThUrls(paramJSONObject.getString("logoThUrls"));
        // The HD thumbnail list replaces logoThUrls only when it is non-blank, so a blank HD value
        // keeps the plain one.
        if (!paramJSONObject.isNull("logoHdThUrls")) {
            String str = paramJSONObject.getString("logoHdThUrls");
            if (!StringUtil.isBlank(str))
                paramApp.setLogoThUrls(str);
        }
        // Likewise, a non-blank logoHdUrl replaces logoUrl. The parsers' later "http" check reads
        // this final value.
        if (!paramJSONObject.isNull("logoHdUrl")) {
            String str = paramJSONObject.getString("logoHdUrl");
            if (!StringUtil.isBlank(str))
                paramApp.setLogoUrl(str);
        }

        if (!paramJSONObject.isNull("scSta"))
            paramApp.setUnion(paramJSONObject.getInt("scSta"));

        // Narrowed to short by a cast.
        if (!paramJSONObject.isNull("minsdkversion"))
            paramApp.setmMinsdkVersion((short) paramJSONObject.getInt("minsdkversion"));
        if (!paramJSONObject.isNull("marketAppId")) {
            paramApp.setmMarketAppId(paramJSONObject.getInt("marketAppId"));
        }

        if (!paramJSONObject.isNull("subCatalogName"))
            paramApp.setSubCatalogName(paramJSONObject.getString("subCatalogName"));
        // For an AppSummaryBean, this description is overwritten if the response also carries
        // "description".
        if (!paramJSONObject.isNull("shortDesc"))
            paramApp.setDescription(paramJSONObject.getString("shortDesc"));

        if (!paramJSONObject.isNull("pushTime"))
            paramApp.setPushTime(StringUtil.parseTimestamp(paramJSONObject.getString("pushTime")));
        // indexThUrls and indexImgUrl are stored in the appAuthor and appIntro fields.
        if (!paramJSONObject.isNull("indexThUrls")) {
            paramApp.setAppAuthor(paramJSONObject.getString("indexThUrls"));
        }
        if (!paramJSONObject.isNull("indexImgUrl")) {
            paramApp.setAppIntro(paramJSONObject.getString("indexImgUrl"));
        }
        if (!paramJSONObject.isNull("starRating")) {
            paramApp.setRatio(paramJSONObject.getDouble("starRating"));
        }
        // Only AppSummaryBean entries, the search results, get these extra fields and the image
        // set.
        if ((paramApp instanceof AppSummaryBean)) {
            AppSummaryBean mAppInfo = (AppSummaryBean) paramApp;
            if (!paramJSONObject.isNull("gradeApp"))
                mAppInfo.setCode(paramJSONObject.getInt("gradeApp"));
            if (!paramJSONObject.isNull("description"))
                mAppInfo.setDescription(paramJSONObject.getString("description"));
            // shortDesc is also kept separately as name2, so it survives even if description
            // replaces it.
            if (!paramJSONObject.isNull("shortDesc"))
                mAppInfo.setName2(paramJSONObject.getString("shortDesc"));
            if (!paramJSONObject.isNull("viewType"))
                mAppInfo.setScore(paramJSONObject.getInt("viewType"));
            if (!paramJSONObject.isNull("installRating"))
                mAppInfo.setLevel(paramJSONObject.getInt("installRating"));
            // Pick the image set matching the screen width
            String str = null;
            // Width tiers: 720 and above read bigImgUrls, 480 to 719 read middelImgUrls, and 240
            // to 479 read smallImgUrls. Below 240 no image set is read. For example, a width of
            // 600 uses middelImgUrls.
            int i = UiUtil.getScreenWidth();
            if (i >= 720) {
                if (!paramJSONObject.isNull("bigImgUrls"))
                    str = paramJSONObject.getString("bigImgUrls");
            } else if (i >= 480) {
                if (!paramJSONObject.isNull("middelImgUrls"))
                    str = paramJSONObject.getString("middelImgUrls");
            } else if ((i >= 240) &&
                    (!paramJSONObject.isNull("smallImgUrls"))) {
                str = paramJSONObject.getString("smallImgUrls");
            }

            // Entries are separated by ';', each entry may hold several paths separated by ','
            if (!StringUtil.isBlank(str)) {
                // Example: "a,b;c" splits into entries "a,b" and "c". The icon becomes the prefix
                // plus "b", and the summary becomes the prefix plus "c".
                String[] arrayOfString1 = str.split(";");
                if (arrayOfString1 != null) {
                    String[] arrayOfString2;
                    if (arrayOfString1.length >= 1) {
                        // When an entry has two or more comma parts, the second part, index 1, is
                        // used; otherwise the whole entry is used.
                        arrayOfString2 = arrayOfString1[0].split(",");
                        if ((arrayOfString2 == null) || (arrayOfString2.length <= 1)) {
                            mAppInfo.setIconUrl("http://img.example" + arrayOfString1[0]);
                        } else {
                            mAppInfo.setIconUrl("http://img.example" + arrayOfString2[1]);
                        }
                    }
                    // The second entry, if present, goes to the summary field.
                    if (arrayOfString1.length >= 2) {
                        arrayOfString2 = arrayOfString1[1].split(",");
                        if ((arrayOfString2 == null) || (arrayOfString2.length <= 1)) {
                            mAppInfo.setSummary("http://img.example" + arrayOfString1[1]);
                        } else {
                            mAppInfo.setSummary("http://img.example" + arrayOfString2[1]);
                        }
                    }
                    // The third entry, if present, goes to description2; any further entries are
                    // ignored.
                    if (arrayOfString1.length >= 3) {
                        arrayOfString2 = arrayOfString1[2].split(",");
                        if ((arrayOfString2 == null) || (arrayOfString2.length <= 1))
                            mAppInfo.setDescription2("http://img.example" + arrayOfString1[2]);
                        else
                            mAppInfo.setDescription2("http://img.example" + arrayOfString2[1]);
                    }
                } else {
                    mAppInfo.setIconUrl("http://img.example" + str);
                }
            }
        }
    }

    /**
     * Returns a SparseArray where key 1 holds the app list and key 2 holds the tag list. Null is
     * returned on a JSON error, on an empty data array or on an empty handTagd array.
     */
    private SparseArray<Object> parseAppListWithTags(String paramString) {
        SparseArray<Object> localSparseArray = null;
        ArrayList localArrayList1 = new ArrayList();
        List localList = null;
        try {
            JSONObject localJSONObject = new JSONObject(paramString);
            int i = 0;
            if (!localJSONObject.isNull("total"))
                i = localJSONObject.getInt("total");
            JSONArray localJSONArray;
            if (!localJSONObject.isNull("data"))
            {
                localJSONArray = localJSONObject.getJSONArray("data");
                // An empty data array returns null before any tags are parsed.
                if (localJSONArray.length() == 0)
                    return null;
                ArrayList localDownloadApp = (ArrayList) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                for (int j = 0; j < localJSONArray.length(); j++) {
                    if (localJSONArray.opt(j) == null)
                        continue;
                    JSONObject localJSONObject1 = (JSONObject) localJSONArray.opt(j);
                    if (localJSONObject1 == null)
                        continue;
                    AppInfo localApp = parseAppInfo(localJSONObject1);
                    localApp.setTotalNum(i);
                    mergeLocalState(localDownloadApp, localApp);
                    String str = localApp.getLogoUrl();
                    // Here a null logo is kept, but an empty string is dropped. This differs from
                    // parseAppList, which keeps blank logos.
                    if ((str != null) && (!str.contains("http"))) {
                        continue;
                    }
                    localArrayList1.add(localApp);
                }
            }

            // Key 1 is always present. It holds an empty list when the response has no data field.
            localSparseArray = new SparseArray<Object>();
            localSparseArray.append(1, localArrayList1);
            if (!localJSONObject.isNull("handTagd")) {
                localJSONArray = localJSONObject.getJSONArray("handTagd");
                // An empty handTagd array returns null even when apps were parsed.
                if (localJSONArray.length() == 0)
                    return null;
                for (int k = 0; k < localJSONArray.length(); k++) {
                    if (localJSONArray.opt(k) == null)
                        continue;
                    JSONObject localJSONObject2 = (JSONObject) localJSONArray.opt(k);
                    if (localJSONObject2 == null)
                        continue;
                    AppTagInfo localAppTagInfo = parseTopicInfo(localJSONObject2);
                    // Tags whose parsed id is -1 are skipped.
                    if (localAppTagInfo.id == -1)
                        continue;
                    if (localList == null)
                        localList = new ArrayList();
                    localList.add(localAppTagInfo);
                }
            }
            // Key 2 is added only when at least one tag was kept.
            if (localList != null)
                localSparseArray.append(2, localList);
        }
        catch (JSONException localJSONException) {
            localSparseArray = null;
        }

        return localSparseArray;
    }

    /**
     * Requires page and rows as Integer values; type and strDate are optional.
     */
    private String getTimelineUrl(Map paramMap) {
        String paramString = null;
        if ((paramMap != null) && (paramMap.size() > 0)) {
            String url = UrlConfig.cdnApiPath + "mobile/app-timeline-list.json?ver=1&tagver=2&orderRank=1";
            url = url + "&page=" + ((Integer) paramMap.get("page")).intValue();
            url = url + "&rows=" + ((Integer) paramMap.get("rows")).intValue();
            if (paramMap.containsKey("type"))
                url = url + "&type=" + ((Integer) paramMap.get("type")).intValue();
            if (paramMap.containsKey("strDate"))
                url = url + "&strDate=" + (String) paramMap.get("strDate");
            paramString = url;
        }
        return paramString;
    }

    /**
     * Only page and rows are read, and both are required Integer values.
     */
    private String getIncrementUrl(Map paramMap) {
        String paramString = null;
        if ((paramMap != null) && (paramMap.size() > 0)) {
            String url = UrlConfig.cdnApiPath + "increment.json?ver=1";
            url = url + "&page=" + ((Integer) paramMap.get("page")).intValue();
            url = url + "&rows=" + ((Integer) paramMap.get("rows")).intValue();
            paramString = url;
        }
        return paramString;
    }

    /**
     * Requires catalog, page and rows as Integer values. For example, {catalog=2, page=3, rows=20}
     * gives "rankMonthTop.json?ver=1&catalog=2&page=3&rows=20" after cdnApiPath.
     */
    private String getRankUrl(Map paramMap) {
        String paramString = null;
        if ((paramMap != null) && (paramMap.size() > 0)) {
            String url = UrlConfig.cdnApiPath;
            url = url + "rankMonthTop.json?ver=1";
            url = url + "&catalog=" + ((Integer) paramMap.get("catalog")).intValue();
            url = url + "&page=" + ((Integer) paramMap.get("page")).intValue();
            url = url + "&rows=" + ((Integer) paramMap.get("rows")).intValue();
            if (paramMap.containsKey("subCatalog"))
                url = url + "&subCatalog=" + ((Integer) paramMap.get("subCatalog")).intValue();
            if (paramMap.containsKey("sortType"))
                url = url + "&sortType=" + paramMap.get("sortType");
            paramString = url;
        }
        return paramString;
    }

    /**
     * Accepts an empty map, unlike the other builders. The optional keys are appended only when
     * present, and ver defaults to 3.
     */
    private String getSearchUrl(Map paramMap) {
        String str = null;
        if (paramMap != null) {
            // A true result selects the searchTapp.json endpoint over search.json.
            boolean bTappUrl = AppConfig.resolveDataSource();
            StringBuilder localStringBuilder1 = new StringBuilder(UrlConfig.cdnApiPath);
            localStringBuilder1.append("s/");
            if (bTappUrl) {
                localStringBuilder1.append("searchTapp.json?q=");
            } else {
                localStringBuilder1.append("search.json?q=");
            }
            try
            {
                // The query is URL-encoded as UTF-8; for example, "a b" becomes "a+b".
                localStringBuilder1.append(URLEncoder.encode((String) paramMap.get("q"), "utf-8"));

                int i;
                if (paramMap.containsKey("page")) {
                    i = ((Integer) paramMap.get("page")).intValue();
                    localStringBuilder1.append("&page=");
                    localStringBuilder1.append(i);
                }
                if (paramMap.containsKey("rows")) {
                    i = ((Integer) paramMap.get("rows")).intValue();
                    localStringBuilder1.append("&rows=");
                    localStringBuilder1.append(i);
                }
                if (paramMap.containsKey("noAds")) {
                    i = ((Integer) paramMap.get("noAds")).intValue();
                    localStringBuilder1.append("&noAds=");
                    localStringBuilder1.append(i);
                }

                if (paramMap.containsKey("official")) {
                    i = ((Integer) paramMap.get("official")).intValue();
                    localStringBuilder1.append("&official=");
                    localStringBuilder1.append(i);
                }
                if (paramMap.containsKey("noResultSupport")) {
                    i = ((Integer) paramMap.get("noResultSupport")).intValue();
                    localStringBuilder1.append("&noResultSupport=");
                    localStringBuilder1.append(i);
                }
                if (paramMap.containsKey("ver")) {
                    i = ((Integer) paramMap.get("ver")).intValue();
                    localStringBuilder1.append("&ver=");
                    localStringBuilder1.append(i);
                } else {
                    // Used when the map has no ver key.
                    localStringBuilder1.append("&ver=3");
                }
            }
            catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            }
            // The URL is logged under the tag "GetAppListMsg" before being returned.
            Logger.debug("GetAppListMsg", localStringBuilder1.toString());
            str = localStringBuilder1.toString();
        }

        return str;
    }

    /**
     * Requires page and rows as Integer values.
     */
    private String getCountdownUrl(Map<String, Object> paramMap) {
        String str = null;
        if ((paramMap != null) && (paramMap.size() > 0)) {
            str = UrlConfig.cdnApiPath + "countdownload.json?ver=1";
            str = str + "&page=" + ((Integer) paramMap.get("page")).intValue();
            str = str + "&rows=" + ((Integer) paramMap.get("rows")).intValue();
        }
        return str;
    }

    /**
     * All five keys (catalog, subCatalog, page, rows and sortType) are required as Integer values.
     */
    private String getHotUrl(Map paramMap) {
        String str = null;
        if ((paramMap != null) && (paramMap.size() > 0)) {
            str = UrlConfig.cdnApiPath + "r/hot.json?ver=1";
            str = str + "&catalog=" + ((Integer) paramMap.get("catalog")).intValue();
            str = str + "&subCatalog=" + ((Integer) paramMap.get("subCatalog")).intValue();
            str = str + "&page=" + ((Integer) paramMap.get("page")).intValue();
            str = str + "&rows=" + ((Integer) paramMap.get("rows")).intValue();
            str = str + "&sortType=" + ((Integer) paramMap.get("sortType")).intValue();
        }
        return str;
    }

    /**
     * Requires catalog, subCatalog, page and rows as Integer values.
     */
    private String getIncrementCatalogUrl(Map paramMap) {
        String str = null;
        if ((paramMap != null) && (paramMap.size() > 0)) {
            str = UrlConfig.cdnApiPath + "increment.json?ver=1";
            str = str + "&catalog=" + ((Integer) paramMap.get("catalog")).intValue();
            str = str + "&subCatalog=" + ((Integer) paramMap.get("subCatalog")).intValue();
            str = str + "&page=" + ((Integer) paramMap.get("page")).intValue();
            str = str + "&rows=" + ((Integer) paramMap.get("rows")).intValue();
        }
        return str;
    }

    @Override
    public boolean getIsUseCache() {
        // True for every listed list action. It becomes false for search, for the timeline variant
        // 37 and for any unknown id.
        boolean paramBoolean = true;
        switch (this.actionId)
        {
            case 3:
            case 4:
            case 11:
            case 12:
            case 15:
            case 18:
            case 20:
            case 21:
            case 22:
            case 29:
            case 38:
            case 39:
            case 40:
                break;
            case 5:
                paramBoolean = false;
                break;
            case 37:
                // Action 37 shares its URL and parser with 11 but is not cached.
                paramBoolean = false;
                break;
            default:
                paramBoolean = false;
                break;
        }
        return paramBoolean;
    }

    @Override
    public boolean getIsReportData() {
        // True only for actions 11, 15, 29, 38 and 39.
        boolean paramBoolean = false;
        if ((this.actionId == 11) || (this.actionId == 38) || (this.actionId == 39) || (this.actionId == 15) || (this.actionId == 29))
        {
            paramBoolean = true;
        }
        return paramBoolean;
    }
}
