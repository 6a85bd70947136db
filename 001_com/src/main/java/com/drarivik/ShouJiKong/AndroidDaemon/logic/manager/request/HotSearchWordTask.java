/*
 * Fetches the hot search word list from a fixed CDN path and builds a HotSearchWords holding the
 * parsed words plus the reply's result code and message. handleData walks the "data" array and
 * hands each element to parseHotWord. It measures each word that survives with a single shared
 * Paint before adding it. One bad element is dropped on its own, but a missing top-level field or
 * an empty array leaves the whole result null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import android.graphics.Color;
import android.graphics.Paint;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HotSearchWord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HotSearchWords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchWordTask extends BaseMsg {

    public HotSearchWordTask(int curSubThread, int msgWhat, HashMap<String, Object> infor) {
        super(curSubThread, msgWhat, infor);
    }

    @Override
    public String getUrl() {
        // The path is fixed; no request parameter changes the URL.
        return UrlConfig.actCdnUrl + "market_search_hotwords/01.json";
    }


    @Override
    public boolean getIsUseCache() {
        return true;
    }


    @Override
    public Object handleData(String result) {
        // 解析JSON Data
        HotSearchWords returnObj = null;
        Logger.d("HotSearchWordMsg", "HandlerData:" + result);
        try {
            // getJSONArray and getJSONObject throw rather than return null when "data" or "result"
            // is missing, so those cases end in the catch below and return null.
            JSONObject root = new JSONObject(result);

            JSONArray data = root.getJSONArray("data");
            JSONObject resultObj = root.getJSONObject("result");
            boolean valid = true;
            // Of these checks, only an empty data array can turn valid off here. That leaves
            // returnObj null without reading the result object's code or message.
            if (data == null || data.length() == 0 || resultObj == null) {
                valid = false;
            }

            if (valid) {
                // 创建画笔对象
                Paint mPaint = new Paint();
                List<HotSearchWord> words = new ArrayList<HotSearchWord>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject wordJASV = data.getJSONObject(i);
                    HotSearchWord word = parseHotWord(wordJASV);
                    // parseHotWord returns null on any failure, so a malformed entry is skipped
                    // and the rest of the list is still built.
                    if (word == null) {
                        continue;
                    }
                        word.measureWidth(mPaint);

                        words.add(word);

                }
                // msg and code are read only after every word is parsed. If either is missing, the
                // JSONException discards the words already collected and the method returns null.
                String msg = resultObj.getString("msg");
                int code = resultObj.getInt("code");

                returnObj = new HotSearchWords();
                returnObj.setCode(code);
                returnObj.setMsg(msg);
                returnObj.setWords(words);

            }

        } catch (JSONException e) {
            Logger.e("HotSearchWordMsg",e.getMessage());
            return null;
        }
        return returnObj;
    }

    /**
     * Requires appId, appName, iconUrl, fontColor and backgroundColor; getString throws if any is
     * missing. Color.parseColor throws IllegalArgumentException on an unrecognised colour string.
     * Catching Exception turns both failures into a null return. An empty colour string leaves
     * that colour as 0.
     */
    private HotSearchWord parseHotWord(JSONObject wordjsonOAPV) {
        HotSearchWord word = null;
        try {
            String appId = wordjsonOAPV.getString("appId");

            String word_ = wordjsonOAPV.getString("appName");
            String imageUrl = wordjsonOAPV.getString("iconUrl");
            String textColor = wordjsonOAPV.getString("fontColor");
            int tc = 0;
            if (textColor != null && textColor.length() > 0) {
                tc = Color.parseColor(textColor);
            }

            String bgColor = wordjsonOAPV.getString("backgroundColor");
            int bc = 0;
            if (bgColor != null && bgColor.length() > 0) {
                bc = Color.parseColor(bgColor);
            }
            word = new HotSearchWord();
            word.setHint(appId);
            word.setWord(word_);
            word.setSize(bc);
            word.setPosition(tc);
            word.setTitle(imageUrl);

        } catch (Exception e) {
            Logger.e("HotSearchWordMsg",e.getMessage());
            return null;
        }
        return word;
    }
}
