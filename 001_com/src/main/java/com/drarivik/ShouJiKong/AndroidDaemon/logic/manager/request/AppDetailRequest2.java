/*
 * Requests the detail record of one app. getUrl builds a query from the pkName and marketName
 * entries of sendData, or uses a fixed default package and market when sendData is null.
 * handleData turns the reply's "data" object into an AppInfo. Each field is copied only when its
 * key is present and not JSON null, so absent fields keep AppInfo's defaults.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import java.util.HashMap;

import org.json.JSONObject;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

public class AppDetailRequest2 extends BaseMsg {

    public AppDetailRequest2(int viewId, int actionId, HashMap<String, Object> sendData) {
        super(viewId, actionId, sendData);
    }

    @Override
    public String getUrl() {
        String url = null;
        // A null sendData map selects the fixed default query. Any non-null map, even an empty
        // one, goes through the builder below, which can then yield a URL with no parameters.
        if (this.sendData == null) {
            url = UrlConfig.cdnApiPath
                    + "app4cm/get-app.json?pkName=com.cleanmaster.mguard_cn&marketName=cm";
        } else {
            StringBuilder sbUrl = new StringBuilder(UrlConfig.cdnApiPath);
            sbUrl.append("app4cm/get-app.json?");
            // Each parameter is optional and is converted with toString. For pkName "com.a" and
            // marketName "m" the result ends in "get-app.json?pkName=com.a&marketName=m".
            Object pkNameObj = this.sendData.get("pkName");
            String pkName = pkNameObj != null ? pkNameObj.toString() : null;
            if (pkName != null) {
                sbUrl.append("pkName=").append(pkName).append("&");
            }
            Object marketNameObj = this.sendData.get("marketName");
            String marketName = marketNameObj != null ? marketNameObj.toString() : null;
            if (marketName != null) {
                sbUrl.append("marketName=").append(marketName);
            }
            url = sbUrl.toString();
        }
        return url;
    }

    @Override
    public Object handleData(String data) {
        // Blank replies give null before any parsing; a reply without a "data" key also gives
        // null, because appInfo is never created.
        if (StringUtil.isBlank(data)) {
            return null;
        }
        AppInfo appInfo = null;
        try {
            // If the text is not valid JSON, the exception is caught below while appInfo is still
            // null, so null is returned.
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("data")) {
                jsonObject = jsonObject.getJSONObject("data");
                appInfo = new AppInfo();
                if (!jsonObject.isNull("id")) {
                    appInfo.setId(jsonObject.getInt("id"));
                }

                if (!jsonObject.isNull("name")) {
                    appInfo.setName(jsonObject.getString("name"));
                }

                if (!jsonObject.isNull("minsdkversion")) {
                    // The cast to short keeps only the low 16 bits of the minsdkversion int.
                    appInfo.setmMinsdkVersion((short) jsonObject
                            .getInt("minsdkversion"));
                }

                if (!jsonObject.isNull("size")) {
                    appInfo.setSize(jsonObject.getInt("size"));
                }

                if (!jsonObject.isNull("pkname")) {
                    appInfo.setPkname(jsonObject.getString("pkname"));
                }

                if (!jsonObject.isNull("signatureSha1")) {
                    appInfo.setSignatureSha1(jsonObject.getString("signatureSha1"));
                }

                if (!jsonObject.isNull("officialSigSha1")) {
                    appInfo.setOfficialSigSha1(jsonObject.getString("officialSigSha1"));
                }

                if (!jsonObject.isNull("version")) {
                    appInfo.setVersion(jsonObject.getString("version"));
                }

                if (!jsonObject.isNull("downloadUrl")) {
                    appInfo.setDownloadUrl(jsonObject.getString("downloadUrl"));
                }

                if (!jsonObject.isNull("versionCode")) {
                    appInfo.setVersioncode(jsonObject.getLong("versionCode"));
                }

                // The high-definition logo address is what gets stored as the app's logo URL.
                if (!jsonObject.isNull("logoHdUrl")) {
                    appInfo.setLogoUrl(jsonObject.getString("logoHdUrl"));
                }
            }
        } catch (Exception ex) {
            // a partially parsed result is still returned
        }
        return appInfo;
    }
}
