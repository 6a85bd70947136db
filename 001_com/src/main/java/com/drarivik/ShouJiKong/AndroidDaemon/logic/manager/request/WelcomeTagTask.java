/*
 * Loads the welcome tag document and returns the apps of its first topic as a list of AppInfo.
 * parseWelcomeTags descends into "data" when present and takes topic-apps[0].tagApps. It queries
 * the downloading-app table once, then parses and merges each app before keeping only those whose
 * logo URL passes a check. It returns null when topic-apps is empty, when the chosen app array is
 * empty or on a JSON error, but an empty list when topic-apps is absent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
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
 * App标签Massage
 */
public class WelcomeTagTask extends BaseMsg {

    public WelcomeTagTask(int curSubThread, int msgWhat, HashMap<String, Object> infor) {
        super(curSubThread, msgWhat, infor);
        this.actionId = 0x13;
    }

    @Override
    public String getUrl() {
        return UrlConfig.cdnApiPath + "tagapp/tag/mobile/apps-motag/welcome-tag.json";

    }

    @Override
    public Object handleData(String result) {
        return parseWelcomeTags(result);
    }

    private List<AppInfo> parseWelcomeTags(String rootStr) {
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        try {
            JSONObject rootObject = new JSONObject(rootStr);
            // Without a "data" object the lookups below run on the root object itself.
            if (rootObject != null && !rootObject.isNull("data")) {
                rootObject = rootObject.getJSONObject("data");
            }
            if (!rootObject.isNull("topic-apps")) {
                JSONArray jsArr = rootObject.getJSONArray("topic-apps");
                if (jsArr != null && jsArr.length() != 0) {
                    // Only the first topic entry is read; any later entries in topic-apps are
                    // ignored.
                    JSONObject jsonObject = (JSONObject) jsArr.get(0);
                    if (jsonObject != null && !jsonObject.isNull("tagApps")) {
                        jsArr = jsonObject.getJSONArray("tagApps");
                    }
                    if (jsArr != null && jsArr.length() > 0) {
                        // The table is queried once here, and that single result is used for every
                        // app in the loop.
                        ArrayList<DownloadInfo> mMarketDownloadingApps = (ArrayList<DownloadInfo>) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                        for (int i = 0; i < jsArr.length(); i++) {
                            AppInfo appInfo = parseAppInfo((JSONObject) jsArr.opt(i));
                            //本地是否下载过此app
                            mergeLocalState(mMarketDownloadingApps, appInfo);
                            String logoUrl = appInfo.getLogoUrl();
                            if (logoUrl == null || logoUrl.contains("http")) {
                                appInfoList.add(appInfo);
                            }
                        }
                    }
                    else {
                        return null;
                    }
                }
                else {
                    return null;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return appInfoList;
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }
}
