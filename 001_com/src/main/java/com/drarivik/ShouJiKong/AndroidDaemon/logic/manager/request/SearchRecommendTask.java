/*
 * Requests one page of search recommendations and turns each entry of the reply's "data" array
 * into a SearchItem. The entry's "name" becomes the keyword and its "color" int becomes the count.
 * Without request parameters getUrl asks for page 1 with 20 rows; with parameters,
 * buildRecommendUrl takes page and rows from them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecommendTask extends BaseMsg {

    public SearchRecommendTask(int curSubThread, int msgWhat, HashMap<String, Object> infor) {
        super(curSubThread, msgWhat, infor);
        this.actionId = 0x10;
    }

    @Override
    public String getUrl() {
        String url = null;
        url = UrlConfig.cdnApiPath + "searchrecommend.json?page=1&rows=20";
        if (sendData != null) {
            // Any non-null sendData replaces the default URL, so an empty map yields a null URL
            // rather than the page-1 default.
            url = buildRecommendUrl(sendData);
        }

        return url;
    }

    /**
     * Both values are cast to Integer, so a Long or String stored under "page" or "rows" throws
     * ClassCastException. For example, page 2 and rows 10 give
     * searchrecommend.json?page=2&rows=10.
     */
    private String buildRecommendUrl(Map infor) {
        String url = null;
        if (infor != null && infor.size() > 0) {
            url = UrlConfig.cdnApiPath + "searchrecommend.json?";
            Integer page = (Integer) infor.get("page");

            Integer rows = (Integer) infor.get("rows");
            url += "page=" + page;

            url += "&rows=" + rows;
        }

        return url;
    }

    @Override
    public Object handleData(String rootStr) {
        List<SearchItem> appInfoList = null;
        try {
            JSONObject root = new JSONObject(rootStr);
            JSONArray jsArrActive = root.getJSONArray("data");
            int countA = jsArrActive.length();
            if (countA > 0) {
                appInfoList = new ArrayList<SearchItem>(countA);
                for (int idxA = 0; idxA < countA; idxA++) {
                    SearchItem searchItem = new SearchItem();
                    JSONObject curr = jsArrActive.getJSONObject(idxA);
                    searchItem.setKeyword(curr.getString("name"));
                    searchItem.setCount(curr.getInt("color"));
                    appInfoList.add(searchItem);
                }
            }
            else {
                appInfoList = null;
            }
        } catch (JSONException e) {
            appInfoList = null;
        }
        return appInfoList;
    }

    @Override
    public boolean getIsUseCache() {
        return true;
    }

}
