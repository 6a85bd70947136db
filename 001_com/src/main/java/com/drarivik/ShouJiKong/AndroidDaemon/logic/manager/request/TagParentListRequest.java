/*
 * Requests one page of parent tags and parses them into CatalogAppItem objects. The constructor
 * overwrites the given action id with 14, so every instance carries that id whatever the caller
 * passed. getUrl builds the query from the "page" and "rows" entries of sendData. handleData maps
 * each tag into an item and stores the reply's "total" on the first item. getIsUseCache and
 * getIsReportData both return true.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogAppItem;

public class TagParentListRequest extends BaseMsg {

    public TagParentListRequest(int viewId, int actionId, HashMap<String, Object> sendData) {
        super(viewId, actionId, sendData);
        this.actionId = 14;
    }

    @Override
    public boolean getIsUseCache() {
        return true;
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }

    @Override
    public String getUrl() {
        return buildUrl(this.sendData);
    }

    private String buildUrl(Map<String, Object> args) {
        String url = null;
        // A null or empty sendData map gives a null URL, so the request needs at least one entry
        // even though page and rows have defaults.
        if (args == null || args.size() <= 0) {
            return url;
        }
        StringBuffer catalogSb = new StringBuffer(UrlConfig.cdnApiPath);
        // page defaults to 1 and rows to 20, and non-Integer values are ignored. With page 3 and
        // no rows entry the query ends in "tagType=1&page=3&rows=20".
        int page = 1;
        int rows = 20;

        Object pageObj = args.get("page");
        if (pageObj instanceof Integer && pageObj != null) {
            page = (Integer) pageObj;
        }

        Object rowObj = args.get("rows");
        if (rowObj instanceof Integer && rowObj != null) {
            rows = (Integer) rowObj;
        }
        catalogSb
        .append("tagapp/tag/mobile/labelortag-parent-list.json?tagType=1")
        .append("&page=").append(page)
        .append("&rows=").append(rows);
        url = catalogSb.toString();
        return url;

    }

    @Override
    public Object handleData(String data) {
        return parseTagList(data);
    }

    /**
     * 解析标签列表
     */
    private List<CatalogAppItem> parseTagList(String jsonData) {
        // Null or empty text, an empty "data" array, a missing "data" key or any malformed element
        // all return null.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }

        List<CatalogAppItem> apps = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
            int total = 0;
            if (!jsonObject.isNull("total")) {
                total = jsonObject.getInt("total");
            }

            JSONArray jsonArray = jsonObject.getJSONArray("data");

            int len = jsonArray.length();
            if (len > 0) {
                apps = new ArrayList<CatalogAppItem>();
            } else {
                return null;
            }
            for (int i = 0; i < len; i++) {
                CatalogAppItem catalogAppItem = new CatalogAppItem();
                JSONObject appItem = jsonArray.getJSONObject(i);

                // Tag fields are placed into item fields as follows: "tagDesc" into the summary,
                // "catalog" into the score, and the three picture sizes into the large, medium and
                // small icon URLs. "pname" goes into the banner URL and "pid" into the version
                // code.
                if (!appItem.isNull("id")) {
                    catalogAppItem.setAppId(appItem.getInt("id"));
                }

                if (!appItem.isNull("name")) {
                    catalogAppItem.setName(appItem.getString("name"));
                }

                if (!appItem.isNull("tagDesc")) {
                    catalogAppItem.setSummary(appItem.getString("tagDesc"));
                }

                if (!appItem.isNull("catalog")) {
                    catalogAppItem.setScore(appItem.getInt("catalog"));
                }

                if (!appItem.isNull("bigPics")) {
                    catalogAppItem.setIconUrlLarge(appItem.getString("bigPics"));
                }

                if (!appItem.isNull("mediumPics")) {
                    catalogAppItem.setIconUrlMedium(appItem.getString("mediumPics"));
                }

                if (!appItem.isNull("smallPics")) {
                    catalogAppItem.setIconUrlSmall(appItem.getString("smallPics"));
                }
                if (!appItem.isNull("pname")) {
                    catalogAppItem.setBannerUrl(appItem.getString("pname"));
                }

                if (!appItem.isNull("pid")) {
                    catalogAppItem.setVersionCode(appItem.getInt("pid"));
                }

                apps.add(catalogAppItem);
            }

            // The overall "total" (0 when absent or JSON null) is carried in the first item's file
            // size. The list cannot be empty here, because an empty array already returned null.
            apps.get(0).setFileSize(total);

        } catch (JSONException e) {
            return null;
        }
        return apps;
    }
}
