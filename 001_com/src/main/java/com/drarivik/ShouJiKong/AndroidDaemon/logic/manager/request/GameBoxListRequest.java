/*
 * Fetches a game-box recommendation list from a fixed path under the CDN API base. It turns the
 * reply's "result.data" array into AppInfo objects, merges each one with the apps recorded as
 * downloading, and drops those whose download type ends up as 3. A missing node, an empty array or
 * malformed JSON gives null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏盒子
 */
public class GameBoxListRequest extends BaseMsg {

    public GameBoxListRequest(int viewId, int action, HashMap<String, Object> sendData) {
        super(viewId, action, sendData);
        // Forces the action id to 44 whatever action was passed in, which matches the factory's
        // code for this class.
        this.actionId = 44;
    }

    @Override
    public String getUrl() {
        String url = null;
        Logger.debug("GameBoxListMsg", " GameBoxListMsg = " + UrlConfig.cdnApiPath + "/gamebox/game-recommend.json?recommandType=0");
        url = UrlConfig.cdnApiPath + "/gamebox/game-recommend.json?recommandType=0";
        return url;
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }

    @Override
    public Object handleData(String resultData) {
        return parseGameBoxes(resultData);
    }

    private List<AppInfo> parseGameBoxes(String serverResult) {
        try {
            JSONObject rootNode = new JSONObject(serverResult);
            if (null != rootNode && !rootNode.isNull("result")) {
                JSONObject resultNode = rootNode.getJSONObject("result");
                if (null != resultNode && !resultNode.isNull("data")) {
                    JSONArray dataJson = resultNode.getJSONArray("data");
                    if (null == dataJson || 0 == dataJson.length()) {
                        return null;
                    }
                    // The downloading list is queried once, before the loop, and shared by every
                    // parsed item.
                    ArrayList downloadingList = (ArrayList) DbInvokeManager
                            .getInstance()
                            .runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                                    null, SQLType.QUERY,
                                    "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    List<AppInfo> list = new ArrayList<AppInfo>();
                    for (int i = 0; i < dataJson.length(); i++) {
                        JSONObject dataNode = (JSONObject) dataJson.opt(i);
                        AppInfo appInfo = parseAppInfo(dataNode);
                        // The merge runs before the type check, so the filter sees the state after
                        // local data is applied.
                        mergeLocalState(downloadingList, appInfo);
                        if (appInfo.getDownLoadType() == 3) {
                            continue;
                        }
                        list.add(appInfo);
                    }
                    return list;
                }
            }
        } catch (JSONException localJSONException) {
            // A malformed element anywhere in the array discards the whole list.
            return null;
        }
        return null;
    }

}
