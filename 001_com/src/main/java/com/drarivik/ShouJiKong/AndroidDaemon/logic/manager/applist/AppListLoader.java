/*
 * Builds request URLs for the server's app-list endpoints and parses their JSON replies into app
 * beans, choosing both by the inherited list type code. getUrl maps each list type to an endpoint.
 * With no parameter map it returns a fixed first-page URL; otherwise a builder method appends
 * page, rows and filter values taken from the map. handleData sends the reply for the same code to
 * one of three parsers: a flat AppInfo2 list with tag entries ahead of plain apps, a
 * SearchResultBean for search, or a SparseArray of apps and hand-tag entries. Each parser that
 * reaches app entries first loads the downloading-apps table through DbInvokeManager and hands it
 * to applyDownloadState for every parsed app.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.applist;

import android.util.SparseArray;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean3;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppSetItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.SearchResultBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;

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
 * AppInfoFactory subclass whose behaviour is driven entirely by the listType and params fields it
 * inherits. The switch statements in getUrl, handleData and getIsUseCache must stay in step: a
 * type given a URL here but missing from handleData yields a null result.
 */
public class AppListLoader extends AppInfoFactory {

    /**
     * All three arguments go straight to AppInfoFactory; this class keeps no state of its own.
     */
    public AppListLoader(int appListType, int pageType, HashMap<String, Object> sendData) {
        super(appListType, pageType, sendData);
    }

    @Override
    public String getUrl() {
        String url = null;
        // A list type that matches no case leaves url null, so the caller gets no request to send.
        switch (listType) {
            case 3:
                // With no parameter map the request falls back to page 1 of 20 rows for the
                // catalog fixed per case: 2 here, 1 for type 4 and 120 for type 29.
                if (params == null) {
                    url = ServerConfig.BASE_URL + "rankMonthTop.json?ver=1&catalog=2&page=1&rows=20";
                } else {
                    final Map objap = (Map) params;
                    // buildRankUrl reads catalog from the map, so the catalog in the fallback URL
                    // does not apply once parameters are given.
                    url = this.buildRankUrl(objap);
                }
                break;
            case 4:
                if (params == null) {
                    url = ServerConfig.BASE_URL + "rankMonthTop.json?ver=1&catalog=1&page=1&rows=20";
                } else {
                    final Map objap = (Map) params;
                    url = this.buildRankUrl(objap);
                }
                break;
            case 5:
                if (params == null) {
                    // The fallback search uses a fixed query term and search version 3; with
                    // parameters the query comes from the map's q value.
                    url = ServerConfig.BASE_URL + "s/searchWithSimilarApp.json?ver=3&page=1&rows=20&q=shoujiduba";
                } else {
                    final Map objap = (Map) params;
                    url = this.buildSearchUrl(objap);
                }
                break;
            case 11:
            // Types 11 and 37 share the timeline endpoint and differ only in handleData grouping
            // and in getIsUseCache, which disables the cache for 37.
            case 37: {
                if (params == null) {
                    url = ServerConfig.BASE_URL + "mobile/app-timeline-list.json?ver=1&page=1&rows=20&type=0&tagver=2&orderRank=1";
                } else {
                    final Map objap = (Map) params;
                    url = this.buildTimelineUrl(objap);
                }
                break;
            }
            case 12:
                if (params == null) {
                    url = ServerConfig.BASE_URL + "increment.json?ver=1&page=1&rows=20";
                } else {
                    final Map objap = (Map) params;
                    url = this.buildIncrementUrl(objap);
                }
                break;
            case 15:
                if (params == null) {
                    url = ServerConfig.BASE_URL + "countdownload.json?ver=1&page=1&rows=20";
                } else {
                    final Map objap = (Map) params;
                    // The map is cast to HashMap here, so params must be a HashMap instance for
                    // this type.
                    url = this.buildCountDownloadUrl((HashMap<String, Object>) objap);
                }
                break;
            case 18: {
                // Type 18 builds its URL inline and always sends all four values, even when params
                // is null.
                final StringBuffer buffer = new StringBuffer();
                int tagId = 0;
                int tagType = 0;
                int page = 0;
                int rows = 0;
                if (params != null) {
                    final HashMap tagMap = (HashMap) params;
                    // The instanceof checks make a missing or non-Integer value fall back to 0
                    // instead of throwing; for example tagId 7 and page 1 with nothing else gives
                    // tagId=7&tagType=0&page=1&rows=0.
                    if (tagMap.get("tagId") instanceof Integer) {
                        tagId = (Integer) tagMap.get("tagId");
                    }
                    if (tagMap.get("tagType") instanceof Integer) {
                        tagType = (Integer) tagMap.get("tagType");
                    }
                    if (tagMap.get("page") instanceof Integer) {
                        page = (Integer) tagMap.get("page");
                    }
                    if (tagMap.get("rows") instanceof Integer) {
                        rows = (Integer) tagMap.get("rows");
                    }
                }
                buffer.append(ServerConfig.BASE_URL + "catalog/labelortag-app-list.json?ver=1");
                buffer.append("&tagId=").append(tagId).append("&tagType=").append(tagType);
                buffer.append("&page=").append(page).append("&rows=").append(rows);
                url = buffer.toString();
                break;
            }
            case 20:
            case 21:
                // Types 20 and 21 have no null fallback; buildHotUrl returns null for a null or
                // empty map, and so does getUrl.
                url = this.buildHotUrl((Map) params);
                break;
            case 22:
                url = this.buildIncrementCatalogUrl(params);
                break;
            case 29:
                if (params == null) {
                    url = ServerConfig.BASE_URL + "rankMonthTop.json?ver=1&catalog=120&page=1&rows=20";
                } else {
                    final Map objap = (Map) params;
                    url = this.buildRankUrl(objap);
                }
                break;
            case 38: {
                if (params == null) {
                    url = ServerConfig.BASE_URL + "mobile/appReclist.json?ver=2&page=1&rows=20&cataLog=1";
                } else {
                    // The boolean selects cataLog=1 for type 38 and cataLog=2 for type 39 inside
                    // buildRecommendUrl.
                    url = this.buildRecommendUrl(params, true);
                }
                break;
            }
            case 39: {
                if (params == null) {
                    url = ServerConfig.BASE_URL + "mobile/appReclist.json?ver=1&page=1&rows=20&cataLog=2";
                } else {
                    url = this.buildRecommendUrl(params, false);
                }
                break;
            }
            case 40: {
                // Type 40 has no fallback; without an id entry the URL stays null.
                url = this.buildRelativeUrl(params);
                break;
            }
        }
        return url;
    }

    /**
     * Builds the related-apps URL from the id entry, e.g. id "123" gives
     * app/getAppRelative/123.json under BASE_URL. The id must be stored as a String, since it is
     * cast directly; null comes back when the map is null, empty or lacks id.
     */
    private String buildRelativeUrl(final HashMap<String, Object> params) {
        String url = null;
        if (params != null && params.size() > 0) {
            if (params.containsKey("id")) {
                final String appid = (String) params.get("id");
                url = ServerConfig.BASE_URL + "app/getAppRelative/" + appid + ".json";
            }
        }
        return url;
    }

    /**
     * Builds the recommendation-list URL: isUpdate picks cataLog 1 or 2, page and rows are always
     * appended, and type and strDate only when present. Returns null for a null or empty map.
     */
    private String buildRecommendUrl(final HashMap<String, Object> params, final boolean isUpdate) {
        String url = null;
        if (params != null && params.size() > 0) {
            String catalog = "";
            if (isUpdate) {
                catalog = "mobile/appReclist.json?ver=1&cataLog=1&";
            } else {
                catalog = "mobile/appReclist.json?ver=1&cataLog=2&";
            }
            final StringBuffer buffer = new StringBuffer(ServerConfig.BASE_URL + catalog);
            // page and rows must be present as Integer values; a missing key makes the unboxing
            // throw a NullPointerException, which this method does not catch.
            buffer.append("&page=").append(((Integer) params.get("page")).intValue()).append("&rows=").append(((Integer) params.get("rows")).intValue());
            if (params.containsKey("type")) {
                // The value is unboxed through a cast to int, so type must be stored as an
                // Integer.
                buffer.append("&type=").append((int) params.get("type"));
            }
            if (params.containsKey("strDate")) {
                buffer.append("&strDate=").append((String) params.get("strDate"));
            }
            url = buffer.toString();
        }
        return url;
    }

    @Override
    public Object handleData(final String json) {
        Object adapterData = null;
        switch (listType) {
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
            case 37: {
                // false means no softDesc handling; only type 40 copies the reply's softDesc onto
                // an entry.
                final List<AppInfo2> list = this.parseAppList(json, false);
                adapterData = list;
                break;
            }
            case 5: {
                // Search replies carry extra fields such as total, result type and spelling
                // suggestions, so they get their own bean.
                adapterData = this.parseSearchResult(json);
                break;
            }
            case 38:
            case 39: {
                // Types 38 and 39 return two lists keyed in a SparseArray: 1 for apps, 2 for
                // hand-tag entries.
                adapterData = this.parseHandTagList(json);
                break;
            }
            case 40: {
                // For related apps the parsed list is stored under "result" in the map this loader
                // was built with, and that same map object is returned. An empty or null send-data
                // map leaves the result null even when apps were parsed.
                final List<AppInfo2> list2 = this.parseAppList(json, true);
                if (list2 != null) {
                    final HashMap<String, Object> sendData = this.getSendData();
                    if (sendData != null && sendData.size() > 0) {
                        sendData.put("result", list2);
                        adapterData = sendData;
                        break;
                    }
                    break;
                }
                else {
                    adapterData = null;
                    break;
                }
            }
        }
        return adapterData;
    }

    /**
     * Parses a reply into one list: tagData entries first, then every usable entry of the data
     * array. Returns null when nothing was added or any JSON error occurs; a partly built list is
     * dropped on error. isRelative additionally copies softDesc onto the first entry.
     */
    private List<AppInfo2> parseAppList(final String json, final boolean isRelative) {
        final List<AppInfo2> appBean2List = new ArrayList<AppInfo2>();
        List<AppInfo2> resultList = null;
        try {
            final JSONObject jsonObject = new JSONObject(json);
            int totalNum = 0;
            // total is copied onto every app so callers can tell how many results the server has
            // beyond this page; it defaults to 0 when absent or null.
            if (!jsonObject.isNull("total")) {
                totalNum = jsonObject.getInt("total");
            }
            // -1 means the reply had no searchResult field; only values of 0 or more are copied to
            // the apps below.
            int searchResult = -1;
            if (jsonObject.has("searchResult")) {
                searchResult = jsonObject.getInt("searchResult");
            }
            // The downloading-apps table is read once per reply and the same object is passed to
            // each app and tag parse, instead of querying per entry.
            final Object downloadingApps = DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            // tag entries are added to the same list ahead of the plain apps
            this.parseTagData("Rank500", this.parseTagData("tagData", appBean2List, jsonObject, downloadingApps), jsonObject, downloadingApps);
            if (!jsonObject.isNull("data")) {
                final JSONArray jsonArray = jsonObject.getJSONArray("data");
                final int arrayLength = jsonArray.length();
                // An empty data array with no tagData field ends the parse at once with null; with
                // tagData present the tag entries still count.
                if (arrayLength == 0) {
                    if (!jsonObject.has("tagData")) {
                        return resultList;
                    }
                }
                else {
                    // The query result is cast to ArrayList, so the database call must return a
                    // list for these replies.
                    final ArrayList downloadingList = (ArrayList) downloadingApps;
                    for (int i = 0; i < arrayLength; ++i) {
                        final JSONObject bean = (JSONObject) jsonArray.opt(i);
                        if (bean != null) {
                            final AppInfo2 appBean3 = this.createAppBean(bean);
                            appBean3.setTotalNum(totalNum);
                            this.applyDownloadState(downloadingList, appBean3);
                            final String logoUrl = appBean3.getLogoUrl();
                            // Entries whose logo URL is non-blank but lacks "http", e.g.
                            // "/img/a.png", are dropped. A blank logo passes this check and the
                            // entry is kept.
                            if (!StringUtil.isBlank(logoUrl) && !logoUrl.contains("http")) {
                                continue;
                            }
                            // Each kept app gets the reply-level searchResult value only when the
                            // reply supplied it.
                            if (searchResult > -1) {
                                appBean3.setSearchResult(searchResult);
                            }
                            appBean2List.add(appBean3);
                        }
                    }
                }
            }
            // The description goes to list index 0, which is a tag entry rather than a plain app
            // whenever tagData produced any entries.
            if (isRelative && !jsonObject.isNull("softDesc") && appBean2List.size() > 0) {
                final AppInfo2 appBean4 = appBean2List.get(0);
                final String softDesc = jsonObject.getString("softDesc");
                appBean4.setDescription(softDesc);
            }
        }
        catch (JSONException ex) {
            return resultList;
        }
        // An empty list is reported as null, so callers only need one check for "nothing to show".
        return (resultList = ((appBean2List.size() > 0) ? appBean2List : null));
    }

    /**
     * Appends tag entries from the named array to the given list and returns the same list, which
     * lets calls be chained. Entries are built only when the field name equals "tagData" ignoring
     * case; other names leave the list unchanged.
     */
    private List<AppInfo2> parseTagData(final String tagFieldName, final List<AppInfo2> appBean2List, final JSONObject jsonObject, final Object downloadingList) throws JSONException {
        if (jsonObject.has(tagFieldName)) {
            final JSONArray jsonArray = jsonObject.getJSONArray(tagFieldName);
            if (jsonArray != null) {
                final int size = jsonArray.length();
                // The clock is read once so every tag in one reply is judged against the same
                // instant.
                final long currentTimes = System.currentTimeMillis();
                if (tagFieldName.equalsIgnoreCase("tagData")) {
                    for (int j = 0; j < size; ++j) {
                        final AppSetItem tagBean = new AppSetItem();
                        this.parseTagBean(jsonArray.getJSONObject(j), tagBean, downloadingList);
                        // A tag is kept only while the current time is at or before its end time,
                        // and a tag of type 2 also needs a non-blank link target. For example a
                        // tag whose endTime is one hour ago is skipped whatever its type.
                        if (currentTimes <= tagBean.getEndTime() && (tagBean.getType() != 2 || !StringUtil.isBlank(tagBean.getLinkTarget()))) {
                            this.fillTagAppList(tagBean);
                            appBean2List.add(tagBean);
                        }
                    }
                }
            }
        }
        return appBean2List;
    }

    /**
     * Refreshes a tag's app list through DownloadManager and, when it holds fewer than three apps,
     * appends entries from a snapshot taken before the refresh. Does nothing for a null tag or an
     * empty or missing list.
     */
    public void fillTagAppList(final AppSetItem tagBean) {
        if (tagBean != null && tagBean.getAppList() != null && tagBean.getAppList().size() != 0) {
            // The copy is made before refreshAppList runs, so the entries appended below are the
            // ones the tag held before the refresh.
            final ArrayList<AppInfo2> templist = new ArrayList<AppInfo2>();
            templist.addAll(tagBean.getAppList());
            DownloadManager.getInstance().refreshAppList(tagBean.getAppList(), true);
            // Upgrade-list apps are appended first, then apps whose download type equals 3.
            if (tagBean.getAppList().size() < 3) {
                this.addUpgradeApps(tagBean, templist, true, 0);
                this.addUpgradeApps(tagBean, templist, false, 3);
            }
        }
    }

    /**
     * Walks the snapshot and appends matching entries to the tag's own list. With isGetUpgrade
     * true only upgrade-list apps match and downLoadType is ignored; with it false only apps whose
     * download type equals downLoadType match.
     */
    public void addUpgradeApps(final AppSetItem tagBean, final ArrayList<AppInfo2> templist, final boolean isGetUpgrade, final int downLoadType) {
        for (int j = 0; j < templist.size(); ++j) {
            final AppInfo2 bean = templist.get(j);
            if (isGetUpgrade) {
                if (bean.isUpgradeListbean()) {
                    tagBean.getAppList().add(bean);
                }
            }
            else if (bean.getDownLoadType() == downLoadType) {
                tagBean.getAppList().add(bean);
            }
        }
    }

    /**
     * Copies one tagData object into an AppSetItem, reading each field only when it is present and
     * non-null, so absent fields keep the bean's existing values. Apps in the nested appList array
     * are parsed with parseAppBasic and given their download state.
     */
    private void parseTagBean(final JSONObject jsonObject, final AppSetItem tagBean, final Object downloadingList) throws JSONException {
        String tagLogoUrls = null;
        if (!jsonObject.isNull("id")) {
            tagBean.setId(jsonObject.getInt("id"));
        }
        if (!jsonObject.isNull("type")) {
            tagBean.setType(jsonObject.getInt("type"));
        }
        if (!jsonObject.isNull("viewType")) {
            tagBean.setViewType(jsonObject.getInt("viewType"));
        }
        if (!jsonObject.isNull("title")) {
            final String name = jsonObject.getString("title");
            tagBean.setName(name);
        }
        if (!jsonObject.isNull("shortDesc")) {
            final String shortDesc = jsonObject.getString("shortDesc");
            tagBean.setShortDesc(shortDesc);
        }
        if (!jsonObject.isNull("desc")) {
            final String desc = jsonObject.getString("desc");
            tagBean.setDescription(desc);
        }
        if (!jsonObject.isNull("pushTime")) {
            tagBean.setPushTime(StringUtil.parseTimestamp(jsonObject.getString("pushTime")));
        }
        if (!jsonObject.isNull("endTime")) {
            tagBean.setEndTime(StringUtil.parseTimestamp(jsonObject.getString("endTime")));
        }
        if (!jsonObject.isNull("tagId")) {
            tagBean.setTagId(jsonObject.getInt("tagId"));
        }
        if (!jsonObject.isNull("pageUrl")) {
            final String loadUrl = jsonObject.getString("pageUrl");
            tagBean.setPatchLoadUrl(loadUrl);
        }
        if (!jsonObject.isNull("parameters")) {
            final String para = jsonObject.getString("parameters");
            tagBean.setParameters(para);
        }
        if (!jsonObject.isNull("appId")) {
            tagBean.setAppId(jsonObject.getInt("appId"));
        }
        if (!jsonObject.isNull("pkname")) {
            final String pkName = jsonObject.getString("pkname");
            tagBean.setTargetPkname(pkName);
        }
        String logoUrls = null;
        if (!jsonObject.isNull("iconUrl")) {
            logoUrls = jsonObject.getString("iconUrl");
        }
        if (!jsonObject.isNull("iconThUrls")) {
            tagLogoUrls = jsonObject.getString("iconThUrls");
        }
        tagBean.setLogoUrl(logoUrls);
        tagBean.setLogoThUrls(tagLogoUrls);
        // Banner images fall back to the icon URLs, so a tag without bannerUrl or bannerThUrls
        // shows its icon in the banner slot.
        String tagBannerUrl = logoUrls;
        String tagBannerThumbUrl = tagLogoUrls;
        if (!jsonObject.isNull("bannerUrl")) {
            tagBannerUrl = jsonObject.getString("bannerUrl");
        }
        if (!jsonObject.isNull("bannerThUrls")) {
            tagBannerThumbUrl = jsonObject.getString("bannerThUrls");
        }
        tagBean.setIndexImgUrl(tagBannerUrl);
        tagBean.setIndexThUrls(tagBannerThumbUrl);
        // When appList is absent, null or empty, setAppList is never called and the tag keeps
        // whatever list it already had.
        if (!jsonObject.isNull("appList")) {
            final JSONArray jsonArray = jsonObject.getJSONArray("appList");
            if (jsonArray != null) {
                final int size = jsonArray.length();
                final ArrayList<AppInfo2> appBean2List = new ArrayList<AppInfo2>();
                final ArrayList downloadingApps = (ArrayList) downloadingList;
                for (int j = 0; j < size; ++j) {
                    final JSONObject appBeanJson = jsonArray.getJSONObject(j);
                    final AppInfo2 appBean2 = new AppInfo2();
                    this.parseAppBasic(appBeanJson, appBean2);
                    this.applyDownloadState(downloadingApps, appBean2);
                    appBean2List.add(appBean2);
                    // The same list object is set on every pass, so the end result equals a single
                    // call after the loop.
                    tagBean.setAppList(appBean2List);
                }
            }
        }
    }

    /**
     * Fills the smaller set of app fields used inside tag entries. Each field is read only when
     * present and non-null.
     */
    private void parseAppBasic(final JSONObject json, final AppInfo2 appBean) {
        try {
            if (!json.isNull("id")) {
                appBean.setId(json.getInt("id"));
            }
            if (!json.isNull("name")) {
                appBean.setName(json.getString("name"));
            }
            if (!json.isNull("logoUrl")) {
                appBean.setLogoUrl(json.getString("logoUrl"));
            }
            if (!json.isNull("version")) {
                appBean.setVersion(json.getString("version"));
            }
            if (!json.isNull("catalog")) {
                appBean.setCatalog(json.getInt("catalog"));
            }
            if (!json.isNull("versionCode")) {
                appBean.setVersioncode(json.getInt("versionCode"));
            }
            if (!json.isNull("pkname")) {
                appBean.setPkname(json.getString("pkname"));
            }
            if (!json.isNull("lastUpdateTime")) {
                appBean.setLastUpdateTime(json.getString("lastUpdateTime"));
            }
            if (!json.isNull("downloadRank")) {
                final int downloadRank = json.getInt("downloadRank");
                appBean.setDownloadRankInt(downloadRank);
            }
            if (!json.isNull("size")) {
                appBean.setSize(json.getLong("size"));
            }
            if (!json.isNull("subCatalog")) {
                appBean.setSubCatalog(json.getInt("subCatalog"));
            }
            if (!json.isNull("logoHdUrl")) {
                appBean.setLogoHdUrl(json.getString("logoHdUrl"));
            }
            if (!json.isNull("logoHdThUrls")) {
                appBean.setLogoHdThUrls(json.getString("logoHdThUrls"));
            }
            if (!json.isNull("downloadUrl")) {
                appBean.setDownloadUrl(json.getString("downloadUrl"));
            }
            if (!json.isNull("marketname")) {
                appBean.setMarketname(json.getString("marketname"));
            }
            if (!json.isNull("marketAppId")) {
                final int marketAppId = json.getInt("marketAppId");
                appBean.setmMarketAppId(marketAppId);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a search reply into a SearchResultBean holding total, result type, spelling
     * suggestions and AppBean3 entries. Returns null for a JSON error or an empty data array; when
     * data is missing or null the bean is returned without an app list being set.
     */
    private SearchResultBean parseSearchResult(final String json) {
        SearchResultBean searchResultBean = new SearchResultBean();
        try {
            final JSONObject jsonObject = new JSONObject(json);
            int totalNum = 0;
            if (!jsonObject.isNull("total")) {
                totalNum = jsonObject.getInt("total");
            }
            searchResultBean.setTotal(totalNum);
            // has() is used here, unlike the isNull checks above, so a null resultType value
            // reaches getInt.
            final int resultType = jsonObject.has("resultType") ? jsonObject.getInt("resultType") : 0;
            searchResultBean.setResultType(resultType);
            if (!jsonObject.isNull("spellSuggestions")) {
                final JSONArray spellSuggestionsArray = jsonObject.getJSONArray("spellSuggestions");
                if (spellSuggestionsArray.length() > 0) {
                    final ArrayList<String> spellSuggestions = new ArrayList<String>();
                    for (int i = 0; i < spellSuggestionsArray.length(); ++i) {
                        final String s = (String) spellSuggestionsArray.opt(i);
                        spellSuggestions.add(s);
                    }
                    searchResultBean.setSpellSuggestions(spellSuggestions);
                }
            }
            int searchResult = -1;
            if (jsonObject.has("searchResult")) {
                searchResult = jsonObject.getInt("searchResult");
            }
            if (!jsonObject.isNull("data")) {
                final JSONArray jsonArray = jsonObject.getJSONArray("data");
                final int arrayLength = jsonArray.length();
                // An empty result page drops the already parsed total and suggestions along with
                // it.
                if (arrayLength == 0) {
                    return null;
                }
                // The downloading-apps table is only queried when there are results to match
                // against.
                final ArrayList downloadingList = (ArrayList) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                final ArrayList<AppBean3> appList = new ArrayList<AppBean3>();
                for (int i2 = 0; i2 < arrayLength; ++i2) {
                    final JSONObject bean = (JSONObject) jsonArray.opt(i2);
                    if (bean != null) {
                        final AppBean3 appBean3 = new AppBean3();
                        this.parseAppFields(bean, appBean3);
                        appBean3.setTotalNum(totalNum);
                        this.applyDownloadState(downloadingList, appBean3);
                        final String logoUrl = appBean3.getLogoUrl();
                        // The same logo filter as in parseAppList: a non-blank logo without "http"
                        // excludes the entry.
                        if (!StringUtil.isBlank(logoUrl) && !logoUrl.contains("http")) {
                            continue;
                        }
                        if (searchResult > -1) {
                            appBean3.setSearchResult(searchResult);
                        }
                        appList.add(appBean3);
                    }
                }
                searchResultBean.setAppList(appList);
            }
        }
        catch (JSONException e) {
            searchResultBean = null;
        }
        return searchResultBean;
    }

    /**
     * Copies the full set of app fields onto any AppInfo2 subtype, each only when present and
     * non-null. Later keys override earlier ones, so the order of these blocks decides which value
     * wins; AppBean3 targets also get ratings, descriptions and up to three preview image URLs.
     */
    protected <T extends AppInfo2> void parseAppFields(final JSONObject jsonObject, final T appBean) throws JSONException {
        if (!jsonObject.isNull("id")) {
            appBean.setId(jsonObject.getInt("id"));
        }
        if (!jsonObject.isNull("name")) {
            appBean.setName(jsonObject.getString("name"));
        }
        if (!jsonObject.isNull("size")) {
            // size is read with getInt here, while parseAppBasic uses getLong for the same field.
            appBean.setSize(jsonObject.getInt("size"));
        }
        if (!jsonObject.isNull("pkname")) {
            appBean.setPkname(jsonObject.getString("pkname"));
        }
        if (!jsonObject.isNull("signatureSha1")) {
            appBean.setSignatureSha1(jsonObject.getString("signatureSha1"));
        }
        if (!jsonObject.isNull("officialSigSha1")) {
            appBean.setOfficialSigSha1(jsonObject.getString("officialSigSha1"));
        }
        if (!jsonObject.isNull("version")) {
            appBean.setVersion(jsonObject.getString("version"));
        }
        if (!jsonObject.isNull("lastUpdateTime")) {
            appBean.setLastUpdateTime(jsonObject.getString("lastUpdateTime"));
        }
        if (!jsonObject.isNull("downloadUrl")) {
            appBean.setDownloadUrl(jsonObject.getString("downloadUrl"));
        }
        if (!jsonObject.isNull("logoUrl")) {
            appBean.setLogoUrl(jsonObject.getString("logoUrl"));
        }
        if (!jsonObject.isNull("downloadRank")) {
            final int downloadRank = jsonObject.getInt("downloadRank");
            appBean.setDownloadRankInt(downloadRank);
        }
        if (!jsonObject.isNull("adActionTypes")) {
            appBean.setAdActionTypes(jsonObject.getString("adActionTypes"));
        }
        if (!jsonObject.isNull("adPopupTypes")) {
            appBean.setAdPopupTypes(jsonObject.getString("adPopupTypes"));
        }
        if (!jsonObject.isNull("virusKind")) {
            appBean.setVirusKind(jsonObject.getInt("virusKind"));
        }
        if (!jsonObject.isNull("versionCode")) {
            appBean.setVersioncode(jsonObject.getLong("versionCode"));
        }
        if (!jsonObject.isNull("marketname")) {
            appBean.setMarketname(jsonObject.getString("marketname"));
        }
        // When both spellings are present, marketName is read last and wins over marketname.
        if (!jsonObject.isNull("marketName")) {
            appBean.setMarketname(jsonObject.getString("marketName"));
        }
        if (!jsonObject.isNull("catalog")) {
            appBean.setCatalog(jsonObject.getInt("catalog"));
        }
        if (!jsonObject.isNull("superScriptId")) {
            appBean.setmAppMark(jsonObject.getString("superScriptId"));
        }
        if (!jsonObject.isNull("subCatalog")) {
            appBean.setSubCatalog(jsonObject.getInt("subCatalog"));
        }
        if (!jsonObject.isNull("superScriptName")) {
            appBean.setmAppMarkName(jsonObject.getString("superScriptName"));
        }
        if (!jsonObject.isNull("tagAttribute")) {
            appBean.setmAppKindId(jsonObject.getString("tagAttribute"));
        }
        if (!jsonObject.isNull("logoThUrls")) {
            appBean.setLogoThUrls(jsonObject.getString("logoThUrls"));
        }
        // A non-blank HD thumbnail list replaces logoThUrls; a blank one keeps the value set just
        // above.
        if (!jsonObject.isNull("logoHdThUrls")) {
            final String logoHdThUrls = jsonObject.getString("logoHdThUrls");
            if (!StringUtil.isBlank(logoHdThUrls)) {
                appBean.setLogoThUrls(logoHdThUrls);
            }
        }
        // Likewise a non-blank HD logo replaces the logo URL, which also decides the "http" filter
        // used by the callers.
        if (!jsonObject.isNull("logoHdUrl")) {
            final String logoHdUrl = jsonObject.getString("logoHdUrl");
            if (!StringUtil.isBlank(logoHdUrl)) {
                appBean.setLogoUrl(logoHdUrl);
            }
        }
        if (!jsonObject.isNull("scSta")) {
            appBean.setUnion(jsonObject.getInt("scSta"));
        }
        if (!jsonObject.isNull("minsdkversion")) {
            // The SDK level is narrowed to short, keeping only the low 16 bits of the value.
            appBean.setmMinsdkVersion((short) jsonObject.getInt("minsdkversion"));
        }
        if (!jsonObject.isNull("marketAppId")) {
            final int marketAppId = jsonObject.getInt("marketAppId");
            appBean.setmMarketAppId(marketAppId);
        }
        if (!jsonObject.isNull("subCatalogName")) {
            appBean.setSubCatalogName(jsonObject.getString("subCatalogName"));
        }
        if (!jsonObject.isNull("shortDesc")) {
            appBean.setDescription(jsonObject.getString("shortDesc"));
        }
        if (!jsonObject.isNull("pushTime")) {
            appBean.setPushTime(StringUtil.parseTimestamp(jsonObject.getString("pushTime")));
        }
        if (!jsonObject.isNull("indexThUrls")) {
            appBean.setIndexThUrls(jsonObject.getString("indexThUrls"));
        }
        if (!jsonObject.isNull("indexImgUrl")) {
            appBean.setIndexImgUrl(jsonObject.getString("indexImgUrl"));
        }
        // The extra fields below exist only on AppBean3, which the search parser passes in.
        if (appBean instanceof AppBean3) {
            final AppBean3 bean = (AppBean3) appBean;
            if (!jsonObject.isNull("gradeApp")) {
                final int gradeApp = jsonObject.getInt("gradeApp");
                bean.setGradeApp(gradeApp);
            }
            // description overwrites the description set from shortDesc above, while shortDesc is
            // also kept in its own field.
            if (!jsonObject.isNull("description")) {
                bean.setDescription(jsonObject.getString("description"));
            }
            if (!jsonObject.isNull("shortDesc")) {
                bean.setShortDesc(jsonObject.getString("shortDesc"));
            }
            if (!jsonObject.isNull("viewType")) {
                bean.setViewType(jsonObject.getInt("viewType"));
            }
            if (!jsonObject.isNull("installRating")) {
                bean.setInstallRating(jsonObject.getInt("installRating"));
            }
            // image set picked by screen width
            String imgs = null;
            // Screens at least 720 wide use bigImgUrls, at least 480 use middelImgUrls, at least
            // 240 use smallImgUrls, and narrower screens get no preview images. There is no
            // fallback to another size when the chosen field is absent.
            final int windowWidth = ScreenUtil.getScreenWidth();
            if (windowWidth >= 720) {
                if (!jsonObject.isNull("bigImgUrls")) {
                    imgs = jsonObject.getString("bigImgUrls");
                }
            }
            else if (windowWidth >= 480) {
                if (!jsonObject.isNull("middelImgUrls")) {
                    imgs = jsonObject.getString("middelImgUrls");
                }
            }
            else if (windowWidth >= 240 && !jsonObject.isNull("smallImgUrls")) {
                imgs = jsonObject.getString("smallImgUrls");
            }
            if (!StringUtil.isBlank(imgs)) {
                // Entries are separated by ";" and only the first three are used. A string made
                // only of semicolons splits into an empty array and sets no image.
                final String[] sepImgs = imgs.split(";");
                if (sepImgs != null) {
                    if (sepImgs.length >= 1) {
                        // When an entry contains a comma the part after the first comma is used.
                        // For example "a.jpg,/p/b.jpg;/p/c.jpg" gives a first image of prefix plus
                        // "/p/b.jpg" and a second of prefix plus "/p/c.jpg".
                        final String[] sepInnerImgs = sepImgs[0].split(",");
                        if (sepInnerImgs != null && sepInnerImgs.length > 1) {
                            bean.setFirstImageUrl("http://img.appmarket.example" + sepInnerImgs[1]);
                        }
                        else {
                            bean.setFirstImageUrl("http://img.appmarket.example" + sepImgs[0]);
                        }
                    }
                    // The second and third images follow the same comma rule as the first.
                    if (sepImgs.length >= 2) {
                        final String[] sepInnerImgs = sepImgs[1].split(",");
                        if (sepInnerImgs != null && sepInnerImgs.length > 1) {
                            bean.setSecondImageUrl("http://img.appmarket.example" + sepInnerImgs[1]);
                        }
                        else {
                            bean.setSecondImageUrl("http://img.appmarket.example" + sepImgs[1]);
                        }
                    }
                    if (sepImgs.length >= 3) {
                        final String[] sepInnerImgs = sepImgs[2].split(",");
                        if (sepInnerImgs != null && sepInnerImgs.length > 1) {
                            bean.setThirdImageUrl("http://img.appmarket.example" + sepInnerImgs[1]);
                        }
                        else {
                            bean.setThirdImageUrl("http://img.appmarket.example" + sepImgs[2]);
                        }
                    }
                }
                else {
                    bean.setFirstImageUrl("http://img.appmarket.example" + imgs);
                }
            }
        }
    }

    /**
     * Parses recommendation replies into a SparseArray: key 1 always holds the app list, which may
     * be empty, and key 2 holds hand-tag entries only when at least one was kept. Returns null on
     * a JSON error or when either the data or the handTagd array is present but empty.
     */
    private SparseArray<Object> parseHandTagList(final String json) {
        SparseArray sparseArray = null;
        // The list exists before parsing, so key 1 gets an empty list when data is missing.
        final List<AppInfo2> appBean2List = (List<AppInfo2>) new ArrayList();
        try {
            final JSONObject jsonObject = new JSONObject(json);
            int totalNum = 0;
            if (!jsonObject.isNull("total")) {
                totalNum = jsonObject.getInt("total");
            }
            if (!jsonObject.isNull("data")) {
                final JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() == 0) {
                    return null;
                }
                final ArrayList downloadingList = (ArrayList) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final Object object = jsonArray.opt(i);
                    if (object != null) {
                        final JSONObject bean = (JSONObject) jsonArray.opt(i);
                        if (bean == null) {
                            continue;
                        }
                        final AppInfo2 appBean3 = this.createAppBean(bean);
                        appBean3.setTotalNum(totalNum);
                        this.applyDownloadState(downloadingList, appBean3);
                        final String logoUrl = appBean3.getLogoUrl();
                        // Unlike the other parsers this checks for null rather than blank, so an
                        // empty-string logo fails the "http" test and the entry is skipped, while
                        // a null logo is kept.
                        if (logoUrl != null) {
                            if (!logoUrl.contains("http")) {
                                continue;
                            }
                        }
                        appBean2List.add(appBean3);
                    }
                }
            }
            // The array is only created after the app loop, so an early return above produces null
            // rather than a partial result.
            sparseArray = new SparseArray();
            sparseArray.append(1, appBean2List);
            List<AppInfo> mAppInfos = null;
            if (!jsonObject.isNull("handTagd")) {
                final JSONArray jsonArray = jsonObject.getJSONArray("handTagd");
                // An empty handTagd array discards the app list already stored under key 1.
                if (jsonArray.length() == 0) {
                    return null;
                }
                final int size = jsonArray.length();
                for (int j = 0; j < size; ++j) {
                    final Object object = jsonArray.opt(j);
                    if (object != null) {
                        final JSONObject bean = (JSONObject) jsonArray.opt(j);
                        if (bean == null) {
                            continue;
                        }
                        final AppInfo appInfo = this.parseHandTag(bean);
                        // parseHandTag marks unusable entries with id -1, and those are skipped.
                        if (appInfo.id == -1) {
                            continue;
                        }
                        if (mAppInfos == null) {
                            mAppInfos = (List<AppInfo>) new ArrayList();
                        }
                        mAppInfos.add(appInfo);
                    }
                }
            }
            // Key 2 is left unset rather than holding an empty list, so callers must check for its
            // absence.
            if (mAppInfos != null) {
                sparseArray.append(2, mAppInfos);
            }
        }
        catch (JSONException e) {
            sparseArray = null;
        }
        return sparseArray;
    }

    /**
     * Builds the timeline URL with page and rows, plus type and strDate when present. Returns null
     * for a null or empty map; page and rows must be Integer values or unboxing throws.
     */
    private String buildTimelineUrl(final Map params) {
        String mUrl = null;
        if (params != null && params.size() > 0) {
            final StringBuffer buffer = new StringBuffer(ServerConfig.BASE_URL + "mobile/app-timeline-list.json?ver=1&tagver=2&orderRank=1");
            buffer.append("&page=").append(((Integer) params.get("page")).intValue()).append("&rows=").append(((Integer) params.get("rows")).intValue());
            if (params.containsKey("type")) {
                buffer.append("&type=").append((int) params.get("type"));
            }
            if (params.containsKey("strDate")) {
                buffer.append("&strDate=").append((String) params.get("strDate"));
            }
            mUrl = buffer.toString();
        }
        return mUrl;
    }

    /**
     * Builds the increment URL from page and rows only; other map entries are ignored. Returns
     * null for a null or empty map.
     */
    private String buildIncrementUrl(final Map params) {
        String mUrl = null;
        if (params != null && params.size() > 0) {
            final StringBuffer buffer = new StringBuffer(ServerConfig.BASE_URL + "increment.json?ver=1");
            buffer.append("&page=").append(((Integer) params.get("page")).intValue()).append("&rows=").append(((Integer) params.get("rows")).intValue());
            mUrl = buffer.toString();
        }
        return mUrl;
    }

    /**
     * Builds the monthly rank URL; catalog, page and rows are required Integers, while subCatalog
     * and sortType are optional. For example catalog 2, page 3 and rows 20 give
     * rankMonthTop.json?ver=1&catalog=2&page=3&rows=20.
     */
    private String buildRankUrl(final Map params) {
        String mUrl = null;
        if (params != null && params.size() > 0) {
            final StringBuffer buffer = new StringBuffer(ServerConfig.BASE_URL + "rankMonthTop.json?ver=1");
            buffer.append("&catalog=").append(((Integer) params.get("catalog")).intValue()).append("&page=").append(((Integer) params.get("page")).intValue()).append("&rows=").append(((Integer) params.get("rows")).intValue());

            if (params.containsKey("subCatalog")) {
                buffer.append("&subCatalog=").append(((Integer) params.get("subCatalog")).intValue());
            }
            if (params.containsKey("sortType")) {
                // sortType is appended through its string form, so any stored type is accepted
                // here, unlike subCatalog.
                buffer.append("&sortType=").append(params.get("sortType"));
            }
            mUrl = buffer.toString();
        }
        return mUrl;
    }

    /**
     * Builds the search URL with the query first and optional paging and filter flags after it,
     * adding ver=3 when no ver is given. Returns null only for a null map; an empty map still
     * reaches the encoding step.
     */
    private String buildSearchUrl(final Map params) {
        if (params == null) {
            return null;
        }
        // The data-source setting switches between the searchTapp.json and search.json endpoints
        // with the same query parameters.
        final boolean useTapp = AppSettings.chooseDataSource();
        final StringBuilder sb = new StringBuilder(ServerConfig.BASE_URL);
        sb.append("s/");
        if (useTapp) {
            sb.append("searchTapp.json?q=");
        }
        else {
            sb.append("search.json?q=");
        }
        try {
            // The query is URL-encoded as UTF-8, e.g. "a b" becomes "a+b". A null q makes
            // URLEncoder throw a NullPointerException, which is not caught here.
            sb.append(URLEncoder.encode((String) params.get("q"), "utf-8"));
            if (params.containsKey("page")) {
                final int page = (int) params.get("page");
                sb.append("&page=");
                sb.append(page);
            }
            if (params.containsKey("rows")) {
                final int rows = (int) params.get("rows");
                sb.append("&rows=");
                sb.append(rows);
            }
            if (params.containsKey("noAds")) {
                final int noAds = (int) params.get("noAds");
                sb.append("&noAds=");
                sb.append(noAds);
            }
            if (params.containsKey("official")) {
                final int official = (int) params.get("official");
                sb.append("&official=");
                sb.append(official);
            }
            if (params.containsKey("noResultSupport")) {
                final int noResultSupport = (int) params.get("noResultSupport");
                sb.append("&noResultSupport=");
                sb.append(noResultSupport);
            }
            // An explicit ver in the map replaces the default of 3.
            if (params.containsKey("ver")) {
                final int ver = (int) params.get("ver");
                sb.append("&ver=");
                sb.append(ver);
            }
            else {
                sb.append("&ver=3");
            }
        }
        catch (UnsupportedEncodingException e) {}
        // The finished URL is logged at debug level under the GetAppListMsg tag before being
        // returned.
        Logger.debug("GetAppListMsg", sb.toString());
        return sb.toString();
    }

    /**
     * Builds the download-count URL from page and rows only. Returns null for a null or empty map.
     */
    private String buildCountDownloadUrl(final Map<String, Object> params) {
        String mUrl = null;
        if (params != null && params.size() > 0) {
            final StringBuffer buffer = new StringBuffer(ServerConfig.BASE_URL + "countdownload.json?ver=1");
            buffer.append("&page=").append(((Integer) params.get("page")).intValue()).append("&rows=").append(((Integer) params.get("rows")).intValue());
            mUrl = buffer.toString();
        }
        return mUrl;
    }

    /**
     * Builds the hot-list URL; catalog, subCatalog, page, rows and sortType must all be Integer
     * values, and a missing one makes unboxing throw. Returns null for a null or empty map.
     */
    private String buildHotUrl(final Map params) {
        String mUrl = null;
        if (params != null && params.size() > 0) {
            final StringBuffer buffer = new StringBuffer(ServerConfig.BASE_URL + "r/hot.json?ver=1");
            buffer.append("&catalog=").append(((Integer) params.get("catalog")).intValue()).append("&subCatalog=").append(((Integer) params.get("subCatalog")).intValue()).append("&page=").append(((Integer) params.get("page")).intValue()).append("&rows=").append(((Integer) params.get("rows")).intValue()).append("&sortType=").append(((Integer) params.get("sortType")).intValue());
            mUrl = buffer.toString();
        }
        return mUrl;
    }

    /**
     * Builds the increment URL filtered by catalog and subCatalog, which buildIncrementUrl omits;
     * all four values are required Integers.
     */
    private String buildIncrementCatalogUrl(final Map params) {
        String mUrl = null;
        if (params != null && params.size() > 0) {
            final StringBuffer buffer = new StringBuffer(ServerConfig.BASE_URL + "increment.json?ver=1");
            buffer.append("&catalog=").append(((Integer) params.get("catalog")).intValue()).append("&subCatalog=").append(((Integer) params.get("subCatalog")).intValue()).append("&page=").append(((Integer) params.get("page")).intValue()).append("&rows=").append(((Integer) params.get("rows")).intValue());
            mUrl = buffer.toString();
        }
        return mUrl;
    }

    @Override
    public boolean getIsUseCache() {
        boolean isUseCache = true;
        // Search (5), timeline type 37 and any unlisted type are always fetched fresh; the listed
        // types use the cache.
        switch (listType) {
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
            case 40: {
                isUseCache = true;
                break;
            }
            case 5: {
                isUseCache = false;
                break;
            }
            case 37: {
                isUseCache = false;
                break;
            }
            default: {
                isUseCache = false;
                break;
            }
        }
        return isUseCache;
    }

    @Override
    public boolean getIsReportData() {
        return this.listType == 11 || this.listType == 38 || this.listType == 39 || this.listType == 15 || this.listType == 29;
    }
}
