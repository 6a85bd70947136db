/*
 * Fetches the catalog list and flattens it into one list of CatalogBean. getUrl and handleData
 * both switch on actionId, so only actions 2 and 69 produce a URL and a parsed result; any other
 * id gives null for both. parseCatalogList picks the groups whose pid is 1 (normal apps) or 2
 * (games) and converts each group's "catalog" array through parseCatalogArray. It then marks the
 * first item of each group with a title type. getIsUseCache always returns true for these
 * requests.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogListRequest extends BaseMsg {

    public CatalogListRequest(int viewId, int actionId, HashMap<String, Object> sendData) {
        super(viewId, actionId, sendData);
    }

    @Override
    public boolean getIsUseCache() {
        return true;
    }

    @Override
    public String getUrl() {
        String url = null;
        switch (actionId) {
            // Action 2 asks for the plain list and action 69 for the same path with version=1.
            // Both are parsed the same way in handleData.
            case 2:
                url = UrlConfig.cdnApiPath + "catalog/catalog-list.json";
                break;
            case 69:
                url = UrlConfig.cdnApiPath + "catalog/catalog-list.json?version=1";
                break;
        }
        return url;
    }

    @Override
    public Object handleData(String data) {
        switch (actionId) {
            case 69:
            case 2:
                return parseCatalogList(data);
        }
        return null;
    }

    // 将{普通应用--{A,B},游戏--{C,D}}变为{A，B，C，D}，每组首项标记标题类型
    private List<CatalogBean> parseCatalogList(String jsonData) {
        // Null or empty input gives null rather than an empty list.
        if (jsonData == null || jsonData.length() <= 0) {
            return null;
        }
        List<CatalogBean> catalogList = new ArrayList<CatalogBean>();
        JSONArray catalogArray = null;
        // Both groups start as empty lists, so the merge below still works when one pid is absent
        // from the reply.
        List<CatalogBean> NormalApps = new ArrayList<CatalogBean>();
        List<CatalogBean> GameApps = new ArrayList<CatalogBean>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // A missing "data" key throws JSONException, which makes the whole result null.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray == null) {
                return null;
            }
            int len = jsonArray.length();
            if (len <= 0) {
                return null;
            }
            // The array's order does not matter, because normal apps always come before games in
            // the result. Example: [{pid:2, catalog:[C,D]}, {pid:1, catalog:[A,B]}] gives [A, B,
            // C, D], with A marked TITLE_NORMAL_APP_TYPE and C marked TITLE_GAME_APP_TYPE. If a
            // pid appears twice, the later group replaces the earlier one; other pids are skipped.
            for (int i = 0; i < len; i++) {
                Object obj = jsonArray.get(i);
                if (obj != null && obj instanceof JSONObject) {
                    jsonObject = (JSONObject) obj;
                    int type = jsonObject.getInt("pid");
                    if (type == 1) {
                        // A group without a "catalog" key throws JSONException and discards the
                        // whole list, not just that group.
                        catalogArray = jsonObject.getJSONArray("catalog");
                        NormalApps = parseCatalogArray(catalogArray, type);
                        if (NormalApps != null && NormalApps.size() > 0) {
                            NormalApps.get(0).setTitleType(CatalogBean.TitleType.TITLE_NORMAL_APP_TYPE);
                        }
                    } else if (type == 2) {
                        catalogArray = jsonObject.getJSONArray("catalog");
                        GameApps = parseCatalogArray(catalogArray, type);
                        if (GameApps != null && GameApps.size() > 0) {
                            GameApps.get(0).setTitleType(CatalogBean.TitleType.TITLE_GAME_APP_TYPE);
                        }
                    }
                }
            }
            // parseCatalogArray returns null for an empty or missing array, so each group is
            // null-checked before merging.
            if (NormalApps != null) {
                catalogList.addAll(NormalApps);
            }
            if (GameApps != null) {
                catalogList.addAll(GameApps);
            }

        } catch (JSONException e) {
            return null;
        }
        return catalogList;
    }

    /**
     * Converts one group's entries into CatalogBean items tagged with the app type given by
     * apptype (1 normal, 2 game), skipping entries that are not JSON objects. It returns null for
     * a null or empty array or on any JSON error, so one bad entry drops the whole group.
     */
    private List<CatalogBean> parseCatalogArray(JSONArray catalogArray, int apptype) {
        List<CatalogBean> catalogList = new ArrayList<CatalogBean>();
        try {
            if (catalogArray != null && catalogArray.length() > 0) {
                for (int i = 0; i < catalogArray.length(); i++) {
                    Object obj = catalogArray.get(i);
                    if (obj != null && obj instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) obj;
                        CatalogBean item = new CatalogBean();
                        if (!jsonObject.isNull("id")) {
                            item.setId(jsonObject.getInt("id"));
                        }
                        if (!jsonObject.isNull("name")) {
                            item.setName(jsonObject.getString("name"));
                        }
                        if (!jsonObject.isNull("logoUrl")) {
                            item.setLogoUrl(jsonObject.getString("logoUrl"));
                        }
                        if (!jsonObject.isNull("logoThUrls")) {
                            item.setLogoThUrls(jsonObject.getString("logoThUrls"));
                        }
                        if (apptype == 1) {
                            item.setAppType(CatalogBean.AppType.NORMAL_APP_TYPE);
                        } else if (apptype == 2) {
                            item.setAppType(CatalogBean.AppType.GAME_APP_TYPE);
                        }
                        catalogList.add(item);
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return catalogList;
    }
}
