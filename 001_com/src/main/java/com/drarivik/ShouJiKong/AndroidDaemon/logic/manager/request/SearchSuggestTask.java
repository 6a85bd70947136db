/*
 * Queries keyword suggestions for the text under "q" and parses the reply into a ResultGroup. The
 * group holds a title, the suggestion strings and optionally a list of directly shown apps.
 * buildSuggestUrl URL-encodes the keyword onto a fixed versioned path. parseSuggestions checks the
 * reply's result code before filling title, tags and items. The downloading-app table is queried
 * once per parse and merged with each parsed app. beforeMarker and afterMarker split a string
 * around its first "[]" marker.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ResultGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestTask extends BaseMsg {

    public SearchSuggestTask(int curSubThread, int msgWhat, HashMap<String, Object> infor) {
        super(curSubThread, msgWhat, infor);
        this.actionId = 0x07;
    }

    @Override
    public String getUrl() {
        return buildSuggestUrl(sendData);
    }

    /**
     * A null or empty params map gives a null URL. A missing "q" encodes as an empty string,
     * giving ...version=2&q=. URLEncoder turns spaces into '+', so "qq music" becomes q=qq+music.
     * If encoding ever failed, the URL would be returned without the q parameter.
     */
    private String buildSuggestUrl(Map params) {
        String url = null;
        if (params != null && params.size() > 0) {
            url = UrlConfig.cdnApiPath + "s/quickTipsWithDirectLoad.json?version=2";

            String keyword = "";
            if (params.containsKey("q")) {
                keyword = (String) params.get("q");
            }

            try {
                keyword = URLEncoder.encode(keyword, "utf-8");
                url += "&q=" + keyword;
            } catch (UnsupportedEncodingException e) {
            }
        }
        return url;
    }

    /**
     * 解析联想词和相应的ManualApps
     */
    @Override
    public Object handleData(String content) {

        return parseSuggestions(content);
    }

    private ResultGroup parseSuggestions(String content) {

        // Returns null for null or empty content, for malformed JSON or a missing "result"/"code",
        // and for any non-zero result code. Only code 0 produces a group.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        ResultGroup result = new ResultGroup();
        try {
            JSONObject json = new JSONObject(content);
            JSONObject resultObj = json.getJSONObject("result");
            int resultCode = resultObj.getInt("code");
            if (resultCode != 0) {
                result = null;
            }
            else {
                // "keyword" is optional: an absent or empty value leaves the title null instead of
                // empty.
                String mark = (String) json.opt("keyword");
                if (TextUtils.isEmpty(mark)) {
                    result.setTitle((String) null);
                } else {
                    result.setTitle(mark);
                }
                JSONArray suggestions = json.getJSONArray("data");
                // parseKeywords returns null for an empty "data" array, so tags can be null even
                // on success. A missing "data" array throws and makes the whole result null.
                result.setTags(parseKeywords(suggestions));


                // opt returns null when "manualApps" is absent, which leaves items explicitly
                // null. An empty array also ends as null, because parseManualApps returns null for
                // length 0.
                JSONArray manualApps = (JSONArray) json.opt("manualApps");
                List<AppInfo> apps = null;
                if (manualApps != null) {
                    apps = parseManualApps(manualApps);
                    result.setItems(apps);
                } else {
                    result.setItems(null);
                }
            }

        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    /**
     * Copies the array's strings in order and returns null, not an empty list, when the array has
     * no elements.
     */
    private List<String> parseKeywords(JSONArray keywords) throws JSONException {
        int count = keywords.length();
        if (count <= 0) {
            return null;
        } else {
            List<String> list = new ArrayList<String>(count);

            for (int i = 0; i < count; ++i) {
                String word = keywords.getString(i);
                list.add(word);
            }
            return list;
        }
    }

    /**
     * The downloading-app query runs only when there is at least one app, and its single result is
     * shared by the mergeLocalState call for every app in the loop.
     */
    private List<AppInfo> parseManualApps(JSONArray manualApps) throws JSONException {
        int len = manualApps.length();
        List<AppInfo> apps = null;
        if (len > 0) {
            apps = new ArrayList<AppInfo>(len);

            ArrayList<DownloadInfo> downloadingApps = (ArrayList<DownloadInfo>) com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                    null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            for (int i = 0; i < len; ++i) {
                AppInfo app = parseAppInfo(manualApps.getJSONObject(i));
                mergeLocalState(downloadingApps, app);
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Returns the text before the first "[]", or the whole string when there is no marker, and ""
     * for null or empty input. For example, "abc[]def" gives "abc" and "abc" gives "abc".
     */
    public static String beforeMarker(String string) {
        String res = "";
        if (!TextUtils.isEmpty(string)) {
            res = string;
            int pos = string.indexOf("[]");
            if (pos >= 0) {
                res = string.substring(0, pos);
            }
        }
        return res;
    }

    /**
     * Returns the text after the first "[]". Unlike beforeMarker, a string without the marker
     * yields "", so "abc[]def" gives "def" but "abc" gives "".
     */
    public static String afterMarker(String string) {
        String res = "";
        if (!TextUtils.isEmpty(string)) {
            int pos = string.indexOf("[]");
            if (pos >= 0) {
                res = string.substring(pos + "[]".length());
            }
        }
        return res;
    }
}
