/*
 * Requests one page of apps for a tag name and parses the reply's "data" array into a single
 * ItemGroup inside a GroupList. Each app is merged with the locally recorded downloading state
 * before it is added. Results may be served from cache. An empty reply or malformed JSON gives
 * null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.GroupList;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemGroup;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据标签名获取应用列表
 */
public class TagAppsRequest extends BaseMsg {

    public TagAppsRequest(int viewId, int action, HashMap<String, Object> sendData) {
        super(viewId, action, sendData);
        // Fixes the action id at 64 whatever action is passed in.
        this.actionId = 64;
    }

    @Override
    public String getUrl() {
        String url = null;
        // A URL is built only when sendData has entries. The name is encoded with Uri.encode,
        // while rows and page are appended as they are, so a missing key appears as "null".
        // Example: {name:"a b", rows:20, page:1} gives
        // "...getAppsByLabelName.json?name=a%20b&rows=20&page=1".
        if (null != sendData && sendData.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(UrlConfig.cdnApiPath).append("tagapp/getAppsByLabelName.json?name=")
                    .append(Uri.encode(String.valueOf(sendData.get("name")))).append("&rows=").append(sendData.get("rows"))
                    .append("&page=").append(sendData.get("page"));
            url = sb.toString();
        }
        return url;
    }

    @Override
    public Object handleData(String resultData) {
        return parseAppsByLabel(resultData);
    }

    @Override
    public boolean getIsUseCache() {
        return true;
    }

    private GroupList parseAppsByLabel(String serverResult) {
        if (null == serverResult || 0 == serverResult.length()) {
            return null;
        }

        ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
        GroupList groupList = new GroupList();

        // Queried before parsing, so the database is read even when the JSON turns out to be
        // malformed.
        ArrayList downloadingList = (ArrayList) DbInvokeManager
                .getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
                        SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        try {
            AppInfo appInfo = null;
            // All apps go into this one group, so the GroupList always holds exactly one group on
            // success, even when the data array is empty.
            ItemGroup itemGroup = new ItemGroup(0, null, null);
            JSONArray dataJson = new JSONObject(serverResult).getJSONArray("data");
            for (int i = 0, length = dataJson.length(); i < length; i++) {
                JSONObject dataNode = dataJson.getJSONObject(i);
                appInfo = parseAppInfo(dataNode);
                mergeLocalState(downloadingList, appInfo);
                appInfoList.add(appInfo);
            }
            itemGroup.setItems(appInfoList);
            groupList.addGroup(itemGroup);
        } catch (JSONException localJSONException) {
            // A missing "data" key or a bad element discards the whole result.
            return null;
        }
        return groupList;
    }

}
