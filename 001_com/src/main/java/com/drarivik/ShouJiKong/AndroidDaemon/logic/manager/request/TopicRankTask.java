/*
 * Fetches the rank tab list from a fixed CDN path and turns each element of its "data" array into
 * a TopicBean. parseTopicList handles the reply and calls fillTopicBean once per element, keeping
 * the beans in response order. fillTopicBean copies only the keys that are present and not JSON
 * null, leaving the bean's defaults for the rest. The task answers true to both getIsReportData
 * and getIsUseCache.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicRankTask extends BaseMsg {

    public TopicRankTask(int curSubThread, int msgWhat, HashMap<String, Object> infor) {
        super(curSubThread, msgWhat, infor);
        this.actionId = 0x1B;
    }

    @Override
    public String getUrl() {
        return UrlConfig.cdnApiPath + "mobile/tab-rank-list.json";
    }

    @Override
    public Object handleData(String rootStr) {

        return parseTopicList(rootStr);
    }

    /**
     * Returns null for null or empty input, for a "data" array with no elements and for any
     * exception. For example, a reply with three data objects gives a list of three beans, while
     * {"data":[]} gives null rather than an empty list.
     */
    private Object parseTopicList(String digestResultString) {
        Object topicList = null;
        if (digestResultString != null && digestResultString.length() != 0) {

            JSONObject root;
            try {
                root = new JSONObject(digestResultString);
                JSONArray data = root.getJSONArray("data");
                int count = data.length();

                if (count > 0) {
                    topicList = new ArrayList<TopicBean>();
                    for (int i = 0; i < count; i++) {
                        TopicBean topicBean = new TopicBean();
                        fillTopicBean(topicBean, data.getJSONObject(i));
                        ((ArrayList<TopicBean>) topicList).add(topicBean);
                    }
                }
            } catch (Exception e) {
                topicList = null;
            }
        }
        return topicList;
    }

    /**
     * getInt throws JSONException when a present value can't be read as an int. That exception
     * propagates to parseTopicList and becomes a null result.
     */
    private void fillTopicBean(TopicBean topicBean, JSONObject jsonObject) throws JSONException {

        if (!jsonObject.isNull("id")) {
            topicBean.id = jsonObject.getInt("id");
        }

        if (!jsonObject.isNull("tagId")) {
            topicBean.tagId = jsonObject.getInt("tagId");
        }

        if (!jsonObject.isNull("tagId")) {
            topicBean.tagId = jsonObject.getInt("tagId");
        }

        if (!jsonObject.isNull("smallPic")) {
            topicBean.smallPic = jsonObject.getString("smallPic");
        }

        if (!jsonObject.isNull("midPic")) {
            topicBean.midPic = jsonObject.getString("midPic");
        }

        if (!jsonObject.isNull("bigPic")) {
            topicBean.bigPic = jsonObject.getString("bigPic");
        }

        if (!jsonObject.isNull("tagName")) {
            topicBean.tagName = jsonObject.getString("tagName");
        }

        if (!jsonObject.isNull("rank")) {
            topicBean.rank = jsonObject.getInt("rank");
        }

        if (!jsonObject.isNull("pid")) {
            topicBean.pid = jsonObject.getInt("pid");
        }
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }

    @Override
    public boolean getIsUseCache() {
        return true;//是否需要使用缓存
    }

}
