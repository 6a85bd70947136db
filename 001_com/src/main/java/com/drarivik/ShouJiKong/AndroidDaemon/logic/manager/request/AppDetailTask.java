/*
 * Builds the request URL for a single app's detail document and turns the JSON reply into one
 * AppInfo. getUrl reads the app id from the request parameters and also stores it in requestedId.
 * parseAppDetail uses that stored id when the reply carries no id, so getUrl has to run before
 * handleData for the fallback to hold the requested id rather than -1. The parsed app is returned
 * only when it ended up with a non-empty download URL.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailTask extends BaseMsg {
    /**
     * Id copied from the request parameters by getUrl. It stays -1 until then, and parseAppDetail
     * puts it into the result when the reply's data object has no usable id.
     */
    private int requestedId = -1;

    public AppDetailTask(int curSubThread, int msgWhat, HashMap<String, Object> infor) {
        super(curSubThread, msgWhat, infor);
        this.actionId = 0x43;
    }

    @Override
    public Object handleData(String result) {
        return parseAppDetail(result);
    }

    @Override
    public String getUrl() {
        // The result is cdnApiPath + "app/" + id + ".json", for example id 1200 gives
        // ...app/1200.json. A null sendData, a missing "id" key or an id of -1 all fall back to
        // the fixed id 3390.
        StringBuilder urlBuilder = new StringBuilder(UrlConfig.cdnApiPath);
        urlBuilder.append("app/");
        long appId = -1;
        if (sendData != null) {
            if (sendData.containsKey("id")) {
                // The cast requires the stored value to be a Long; an Integer under "id" would
                // throw ClassCastException. Narrowing to int keeps only the low 32 bits. An
                // explicit -1 is recorded here as -1 even though the URL then uses the fallback
                // id.
                appId = (Long) sendData.get("id");
                requestedId = (int) appId;
            }
            if (appId == -1) {
                appId = 3390;
            }
        }
        else {
            appId = 3390;
        }
        urlBuilder.append(appId);
        urlBuilder.append(".json");
        return urlBuilder.toString();
    }

    /**
     * Returns null for null input and for a reply whose "data" is absent or JSON null. Each field
     * is copied only when its key is present and not JSON null, so absent keys keep AppInfo's
     * defaults. A JSONException midway is only logged, so the fields read before it stay set and
     * still reach the download-URL check at the end.
     */
    public Object parseAppDetail(String jsonData) {
        if (jsonData != null) {
            AppInfo app = new AppInfo();
            try {
                JSONObject result = new JSONObject(jsonData);
                if (result.isNull("data")) {
                    return null;
                }
                JSONObject jsonObject = result.getJSONObject("data");
                // When the reply has no id, the id recorded by getUrl is used, which is -1 if
                // getUrl never found one.
                if (!jsonObject.isNull("id")) {
                    app.setId(jsonObject.getInt("id"));
                }
                else {
                    app.setId(requestedId);
                }

                if (!jsonObject.isNull("name")) {
                    app.setName(jsonObject.getString("name"));
                }

                if (!jsonObject.isNull("size")) {
                    app.setSize(jsonObject.getInt("size"));
                }

                if (!jsonObject.isNull("pkname")) {
                    app.setPkname(jsonObject.getString("pkname"));
                }

                if (!jsonObject.isNull("signatureSha1")) {
                    app.setSignatureSha1(jsonObject.getString("signatureSha1"));
                }

                if (!jsonObject.isNull("officialSigSha1")) {
                    app.setOfficialSigSha1(jsonObject.getString("officialSigSha1"));
                }

                if (!jsonObject.isNull("version")) {
                    app.setVersion(jsonObject.getString("version"));
                }

                if (!jsonObject.isNull("lastUpdateTime")) {
                    app.setLastUpdateTime(jsonObject.getString("lastUpdateTime"));
                }

                if (!jsonObject.isNull("downloadUrl")) {
                    app.setDownloadUrl(jsonObject.getString("downloadUrl"));
                }

                if (!jsonObject.isNull("logoUrl")) {
                    app.setLogoUrl(jsonObject.getString("logoUrl"));
                }

                if (!jsonObject.isNull("downloadRank")) {
                    app.setDownloadRankInt(jsonObject.getInt("downloadRank"));
                }

                if (!jsonObject.isNull("adActionTypes")) {
                    app.setAdActionTypes(jsonObject.getString("adActionTypes"));
                }

                if (!jsonObject.isNull("adPopupTypes")) {
                    app.setAdPopupTypes(jsonObject.getString("adPopupTypes"));
                }

                if (!jsonObject.isNull("virusKind")) {
                    app.setVirusKind(jsonObject.getInt("virusKind"));
                }

                if (!jsonObject.isNull("versionCode")) {
                    // versionCode is read as a long, while most numeric fields above and below are
                    // read as int.
                    app.setVersioncode(jsonObject.getLong("versionCode"));
                }

                if (!jsonObject.isNull("marketName")) {
                    app.setMarketname(jsonObject.getString("marketName"));
                }

                if (!jsonObject.isNull("catalog")) {
                    app.setCatalog(jsonObject.getInt("catalog"));
                }

                if (!jsonObject.isNull("superScriptId")) {
                    app.setmAppMark(jsonObject.getString("superScriptId"));
                }

                if (!jsonObject.isNull("subCatalog")) {
                    app.setSubCatalog(jsonObject.getInt("subCatalog"));
                }

                if (!jsonObject.isNull("superScriptName")) {
                    app.setmAppMarkName(jsonObject.getString("superScriptName"));
                }

                if (!jsonObject.isNull("tagAttribute")) {
                    app.setmAppKindId(jsonObject.getString("tagAttribute"));
                }

                if (!jsonObject.isNull("logoThUrls")) {
                    app.setLogoThUrls(jsonObject.getString("logoThUrls"));
                }

                if (!jsonObject.isNull("logoThUrls") && !TextUtils.isEmpty(jsonObject.getString("logoThUrls"))) {
                    app.setAppBrief(jsonObject.getString("logoThUrls"));
                }

                // This step must stay after the logoUrl step, because a non-empty HD logo URL
                // overwrites the plain logo URL set there. An empty HD value keeps the plain one.
                if (!jsonObject.isNull("logoHdUrl")) {
                    String hdurl = jsonObject.getString("logoHdUrl");
                    if (!TextUtils.isEmpty(hdurl)) {
                        app.setLogoUrl(hdurl);
                    }
                }

                if (!jsonObject.isNull("scSta")) {
                    app.setUnion(jsonObject.getInt("scSta"));
                }

                if (!jsonObject.isNull("minsdkversion")) {
                    // The cast to short keeps only the low 16 bits, so values outside
                    // -32768..32767 wrap.
                    app.setmMinsdkVersion((short) jsonObject.getInt("minsdkversion"));
                }

                if (!jsonObject.isNull("marketAppId")) {
                    app.setmMarketAppId(jsonObject.getInt("marketAppId"));
                }

                if (!jsonObject.isNull("subCatalogName")) {
                    app.setSubCatalogName(jsonObject.getString("subCatalogName"));
                }

                if (!jsonObject.isNull("description")) {
                    app.setDescription(jsonObject.getString("description"));
                }

                if (!jsonObject.isNull("pushTime")) {
                    app.setDownloadId(StringUtil.parseTimestamp(jsonObject.getString("pushTime")));
                }

                if (!jsonObject.isNull("indexThUrls")) {
                    app.setAppAuthor(jsonObject.getString("indexThUrls"));
                }

                if (!jsonObject.isNull("indexImgUrl")) {
                    app.setAppIntro(jsonObject.getString("indexImgUrl"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The app is returned only if a non-empty download URL was read, including a case
            // where parsing stopped after downloadUrl because of an exception. Without one, the
            // method falls through to null.
            if (!app.getDownloadUrl().isEmpty()) {
                return app;
            }
        }
        return null;
    }

    @Override
    public boolean getIsUseCache() {
        return true;
    }
}
