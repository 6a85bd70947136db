/*
 * Loads the apps of a topic from one of two fixed topic files, chosen by the "catalog" value. It
 * filters out the app whose id was sent, merges local download state, and builds a list that
 * starts at a random offset, with featured apps placed at their recommended positions. buildUrl
 * records the excluded id as a side effect, so getUrl must run before handleData for the filter to
 * apply.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.GroupList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专题内应用列表的消息
 */
public class TopicAppsRequest extends BaseMsg
{
    /**
     * -1 means no app is excluded until buildUrl reads an "id". Once set, it stays for later calls
     * on the same instance.
     */
    private int excludedId = -1;
    /**
     * Limits both the random start window and how many featured apps are placed.
     */
    private final int recommendCount = 8; //推荐的item的个数

    public TopicAppsRequest(int viewId, int action,
            HashMap<String, Object> sendData)
    {
        super(viewId, action, sendData);
        // Fixes the action id at 28 whatever action is passed in.
        this.actionId = 28;
    }

    @Override
    public String getUrl()
    {
        return buildUrl(sendData);
    }

    private String buildUrl(final Map<String, Object> map)
    {
        if (null == map) {
            return null;
        }

        if (map.containsKey("id")) {
            // The value must be a boxed Integer, or the cast throws out of getUrl.
            excludedId = (Integer) map.get("id");
        }
        // The default of 1 selects topic file 1037. Any other catalog value selects 1036.
        int getThemeUrlType = 1;
        if (map.containsKey("catalog")) {
            getThemeUrlType = (Integer) map.get("catalog");
        }

        StringBuilder sb = new StringBuilder(UrlConfig.cdnApiPath);
         sb.append("tagapp/topic-apps/");
        if (1 == getThemeUrlType) {
            sb.append("1037").append(".json?rows=20&page=1");
        } else {
            sb.append("1036").append(".json?rows=20&page=1");
        }
        return sb.toString();
    }

    @Override
    public Object handleData(final String resultData)
    {
        return parseTopics(resultData);
    }

    /**
     * 得到专题应用数据
     */
    private ArrayList<AppInfo> parseTopics(final String dataContent)
    {
        if (null == dataContent) {
            return null;
        }
        try {
            // Queried once per parse and shared by every app in every topic.
            ArrayList downloadingList = (ArrayList) DbInvokeManager
                    .getInstance().runSql(
                            "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                            null, SQLType.QUERY,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

            JSONArray resultJson = null;
            JSONObject json = new JSONObject(dataContent);
            JSONObject dataNode = json.getJSONObject("data");
            resultJson = dataNode.getJSONArray("topic-apps");

            int id;
            String name = "";
            String tagDesc = "";
            int size = 0;
            JSONObject topicNode = null;
            ArrayList<AppInfo> recommendlist = null;
            GroupList groups = new GroupList();

            for (int i = 0, l = resultJson.length(); i < l; ++i) {
                topicNode = resultJson.getJSONObject(i);
                if (!topicNode.isNull("id")) {
                    id = topicNode.getInt("id");
                }
                if (!topicNode.isNull("name")) {
                    name = topicNode.getString("name");
                }
                if (!topicNode.isNull("tagDesc")) {
                    tagDesc = topicNode.getString("tagDesc");
                }

                // A topic without "tagApps" leaves the result from earlier topics untouched.
                if (!topicNode.isNull("tagApps")) {
                    JSONArray appsJson = topicNode.getJSONArray("tagApps");
                    size = appsJson.length();
                    ArrayList<AppInfo> normallist = new ArrayList<AppInfo>(size);
                    ArrayList<AppInfo> featuredlist = new ArrayList<AppInfo>(size);
                    for (int j = 0; j < size; j++) {
                        JSONObject appNode = appsJson.getJSONObject(j);
                        AppInfo appInfo = parseAppInfo(appNode);

                        // 过滤掉 id 与 excludedId 相同的应用
                        if (excludedId == appInfo.getId()) {
                            continue;
                        }

                        // The merge runs after the exclusion check, so an excluded app is never
                        // merged or listed.
                        mergeLocalState(downloadingList, appInfo);
                        // A positive recommended position marks an app as featured. Featured apps
                        // are kept apart and only placed into the list later.
                        if (appInfo.getRecommendPosition() > 0) {
                            featuredlist.add(appInfo);
                        } else {
                            normallist.add(appInfo);
                        }
                    }
                    // Each topic with normal apps replaces the previous result. The method
                    // therefore returns the list of the last such topic, or null if there is none.
                    if (normallist.size() > 0) {
                        recommendlist = mergeFeatured(normallist, featuredlist);
                    }
                }

            } // end-outer-for

            return recommendlist;
        } catch (JSONException localJSONException) {
            return null;
        }

    }

    /**
     * 从随机位置起取到末尾, 然后查看推荐位. 推荐位的应用替换到指定位置
     */
    private ArrayList<AppInfo> mergeFeatured(ArrayList<AppInfo> newlist,
            ArrayList<AppInfo> featuredlist)
    {
        // Copies the normal list from a random start to its end. Example: 20 apps and
        // recommendCount 8 give bound 12, so start falls in 0 to 11 and the result holds 9 to 20
        // apps. With 8 or fewer apps, start is 0 and all of them are kept.
        ArrayList<AppInfo> result = null;
        if (null != newlist && newlist.size() > 0) {
            int size = newlist.size();
            result = new ArrayList<AppInfo>(size);
            int bound = size - recommendCount;
            int start = bound > 0 ? new Random().nextInt(bound) : 0;
            start = start < 0 ? 0 : start;

            for (; start != size; start++) {
                result.add(newlist.get(start));
            }

            if (null != featuredlist) {
                size = featuredlist.size();
                int resultSize = result.size();
                int position = 0;
                AppInfo temp = null;
                // Only the first recommendCount featured apps are considered. Each one replaces,
                // rather than inserts at, the slot given by its position, so the result length
                // never changes, and a later app with the same position overwrites an earlier one.
                for (int i = 0; i < size && i < recommendCount; i++) {
                    temp = featuredlist.get(i);
                    position = temp.getRecommendPosition();
                    // Positions run from 1 upward. With 9 results, position 9 replaces the last
                    // app and position 10 is ignored.
                    if (position > 0 && position <= resultSize) {
                        result.set(temp.getRecommendPosition() - 1, temp);
                    }
                }
            }

        }

        return result;
    }

}
