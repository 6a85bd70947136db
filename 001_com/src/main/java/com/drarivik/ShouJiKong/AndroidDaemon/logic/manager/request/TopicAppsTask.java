/*
 * Loads one page of a topic's app groups and builds a GroupList in which each ItemGroup holds one
 * entry of the reply's data.topic-apps array. getUrl takes id, page and rows from the request
 * parameters. parseTopicGroups queries the downloading-app table once, then runs every app of
 * every group through parseAppInfo and mergeLocalState against that same snapshot. Any JSON
 * failure discards the whole list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.GroupList;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAppsTask extends BaseMsg {
    public TopicAppsTask(int curSubThread, int msgWhat, HashMap<String, Object> infor) {
        super(curSubThread, msgWhat, infor);
        this.actionId = 0x0A;
    }

    @Override
    public String getUrl() {

        // A null or empty parameter map gives a null URL.
        if (sendData != null && sendData.size() > 0) {
            Object topicId = sendData.get("id");
            Object page = sendData.get("page");
            Object rows = sendData.get("rows");
            // Values are appended through their string form, so any type works. For example, id
            // 12, page 1 and rows 20 give .../apps-motag/12.json?ver=1&page=1&rows=20.
            StringBuffer sb = new StringBuffer(UrlConfig.cdnApiPath).append("tagapp/tag/mobile/apps-motag/").append(topicId).append(".json").append("?ver=1").append("&page=").append(page).append("&rows=").append(rows);
            return sb.toString();
        }

        return null;
    }

    @Override
    public Object handleData(String rootStr) {
        return parseTopicGroups(rootStr);
    }

    private GroupList parseTopicGroups(String rootStr) {
        GroupList groupList = null;

        try {

            // The query runs before the JSON is parsed, so it executes even when the reply later
            // turns out to be malformed.
            @SuppressWarnings("unchecked")
            ArrayList<DownloadInfo> mMarketDownloadingApps = (ArrayList<DownloadInfo>) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

            JSONObject root = new JSONObject(rootStr);

            JSONObject dataArray = root.getJSONObject("data");
            JSONArray jsArrActive = dataArray.getJSONArray("topic-apps");

            groupList = new GroupList();
            AppInfo appInfo;

            int countA = jsArrActive.length();

            for (int idxA = 0; idxA < countA; idxA++) {
                JSONObject curr = jsArrActive.getJSONObject(idxA);

                // A missing or JSON-null id, name or tagDesc leaves 0, null or null respectively
                // when building the ItemGroup.
                int id = 0;
                if (!curr.isNull("id")) {
                    id = curr.getInt("id");
                }

                String name = null;
                if (!curr.isNull("name")) {
                    name = curr.getString("name");
                }

                String tagDesc = null;
                if (!curr.isNull("tagDesc")) {
                    tagDesc = curr.getString("tagDesc");
                }


                ItemGroup itemGroup = new ItemGroup(id, name, tagDesc);
                // A group without "tagApps" is still added to the list, with no items.
                if (!curr.isNull("tagApps")) {
                    JSONArray subAppJsArr = curr.getJSONArray("tagApps");

                    for (int idxB = 0; idxB < subAppJsArr.length(); idxB++) {
                        JSONObject appJs = subAppJsArr.getJSONObject(idxB);

                        appInfo = parseAppInfo(appJs);
                        mergeLocalState(mMarketDownloadingApps, appInfo);
                        itemGroup.addItem(appInfo);
                    }
                }

                groupList.addGroup(itemGroup);
            }
        } catch (JSONException e) {
            groupList = null;
        }
        return groupList;
    }

    @Override
    public boolean getIsUseCache() {
        return true;
    }

}
