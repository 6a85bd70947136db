/*
 * Builds the update-check request for actions 8, 23 and 24 and parses its reply. getUrl turns the
 * send map into a query string for a fixed endpoint, getIsUseCache marks the same three actions as
 * cacheable, and handleData reads the reply's "data" object into an UpdateInfo. Any other action
 * id gets a null URL, no caching and a null result. Reporting is on for every action. Inside the
 * parser, the "sType" value decides which groups of dialog text fields are copied.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查更新消息(升级消息)
 */
public class AutoUpdateRequest extends BaseMsg {

    public AutoUpdateRequest(int viewId, int action, HashMap<String, Object> sendData) {
        super(viewId, action, sendData);
    }

    @Override
    public String getUrl() {
        String url = null;
        // The three cases fall through to one assignment, so only actions 8, 23 and 24 get a URL
        // and every other action returns null.
        switch (actionId) {
            case 8:
            case 23:
            case 24:
                url = buildUrl(sendData);
        }
        return url;
    }

    /**
     * Appends each present key as a query parameter in a fixed order: id, vCode, cCode, vType,
     * reqType. A null map gives null. Example: {id:"a b", vCode:5} gives
     * "...autoUpdate.json?id=a+b&vCode=5".
     */
    private String buildUrl(Map<String, Object> map) {
        if (null == map) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("http://up.m.app.market.example/app/api/autoUpdate.json?");

        try {
            String id = (String) map.get("id");
            if (id != null) {
                // Encoded as UTF-8; a null or absent id adds no id parameter.
                id = URLEncoder.encode(id, "utf-8");
                sb.append("id=").append(id);
            }

            if (map.containsKey("vCode")) {
                // The value must be a boxed Integer. Any other type throws inside the try, so the
                // parameters after it are dropped and the text built so far is returned.
                int vCode = (Integer) map.get("vCode");
                sb.append('&').append("vCode=").append(vCode);
            }

            if (map.containsKey("cCode")) {
                String cCode = (String) map.get("cCode");
                // The one-argument encode uses the platform default charset, not the explicit
                // UTF-8 used for id.
                cCode = URLEncoder.encode(cCode);
                sb.append('&').append("cCode=").append(cCode);
            }

            if (map.containsKey("vType")) {
                int vType = (Integer) map.get("vType");
                sb.append('&').append("vType=").append(vType);
            }

            if (map.containsKey("reqType")) {
                int reqType = (Integer) map.get("reqType");
                sb.append('&').append("reqType=").append(reqType);
            }
        } catch (Exception e) {

        }
        return sb.toString();
    }

    @Override
    public boolean getIsUseCache() {
        boolean isUse = false;
        // Caching uses the same action set as getUrl, so every request that has a URL is also
        // cacheable.
        switch (actionId) {
            case 8:
            case 23:
            case 24:
                isUse = true;
        }
        return isUse;
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }

    @Override
    public Object handleData(String resultData) {
        switch (actionId) {
            case 8:
            case 23:
            case 24:
                return parseUpdate(resultData);
        }
        return null;
    }

    /**
     * Always returns a non-null UpdateInfo. A null reply or a parse error returns whatever fields
     * were set before the failure. Each field is copied only when its key is present and not JSON
     * null.
     */
    private UpdateInfo parseUpdate(String serverResult) {
        UpdateInfo updateInfo = new UpdateInfo();

        if (null == serverResult) {
            return updateInfo;
        }

        try {
            // A reply without a "data" object throws here, and the caught exception returns an
            // empty UpdateInfo.
            JSONObject rootJson = new JSONObject(serverResult);
            /* 解析data */
            JSONObject dataJson = rootJson.getJSONObject("data");

            if (!dataJson.isNull("versionName")) {
                updateInfo.setVersionName(dataJson.getString("versionName"));
            }

            if (!dataJson.isNull("versionCode")) {
                updateInfo.setVersionCode(dataJson.getInt("versionCode"));
            }

            if (!dataJson.isNull("apkUrl")) {
                updateInfo.setApkUrl(dataJson.getString("apkUrl"));
            }

            if (!dataJson.isNull("crc")) {
                updateInfo.setCrc(dataJson.getString("crc"));
            }

            if (!dataJson.isNull("upForce")) {
                updateInfo.setUpForce(dataJson.getInt("upForce"));
            }

            // 样式类型，缺省为0
            int styleType = 0;
            if (!dataJson.isNull("sType")) {
                styleType = dataJson.getInt("sType");
                updateInfo.setStyleType(styleType);
            }

            // Style 3 runs both this block and the next one, so it collects the "b" fields and the
            // "pt"/"pr" fields.
            if (styleType == 1 || styleType == 3) {
                if (!dataJson.isNull("bTitle")) {
                    updateInfo.setBTitle(dataJson.getString("bTitle"));
                }
                if (!dataJson.isNull("bSmallTips")) {
                    updateInfo.setBSmallTips(dataJson.getString("bSmallTips"));
                }
                if (!dataJson.isNull("bPopText")) {
                    updateInfo.setBPopText(dataJson.getString("bPopText"));
                }
            }

            // The left and right button setters are called by both the "pt" and "pr" prefixes.
            // When both keys are present, the "pr" value wins because it is applied later.
            if (styleType == 2 || styleType == 3) {
                if (!dataJson.isNull("ptTitle")) {
                    updateInfo.setTipTitle(dataJson.getString("ptTitle"));
                }
                if (!dataJson.isNull("ptPopText")) {
                    updateInfo.setTipPopText(dataJson.getString("ptPopText"));
                }
                if (!dataJson.isNull("ptlBtnText")) {
                    updateInfo.setLeftBtnText(dataJson.getString("ptlBtnText"));
                }
                if (!dataJson.isNull("ptrBtnText")) {
                    updateInfo.setRightBtnText(dataJson.getString("ptrBtnText"));
                }
                if (!dataJson.isNull("prTitle")) {
                    updateInfo.setSecondTitle(dataJson.getString("prTitle"));
                }
                if (!dataJson.isNull("prPopText")) {
                    updateInfo.setSecondPopText(dataJson.getString("prPopText"));
                }
                if (!dataJson.isNull("prlBtnText")) {
                    updateInfo.setLeftBtnText(dataJson.getString("prlBtnText"));
                }
                if (!dataJson.isNull("prrBtnText")) {
                    updateInfo.setRightBtnText(dataJson.getString("prrBtnText"));
                }
            }

            // Because the next branch is an else-if, style 13 matches here first and reads only
            // the "mt"/"mr" keys. Only style 12 reaches the "mut"/"mur" branch. Within each branch
            // the second-dialog button keys again overwrite the first.
            if (styleType == 11 || styleType == 13) {
                if (!dataJson.isNull("mtTitle")) {
                    updateInfo.setTipTitle(dataJson.getString("mtTitle"));
                }
                if (!dataJson.isNull("mtPopText")) {
                    updateInfo.setTipPopText(dataJson.getString("mtPopText"));
                }
                if (!dataJson.isNull("mtlBtnText")) {
                    updateInfo.setLeftBtnText(dataJson.getString("mtlBtnText"));
                }
                if (!dataJson.isNull("mtrBtnText")) {
                    updateInfo.setRightBtnText(dataJson.getString("mtrBtnText"));
                }
                if (!dataJson.isNull("mrTitle")) {
                    updateInfo.setSecondTitle(dataJson.getString("mrTitle"));
                }
                if (!dataJson.isNull("mrPopText")) {
                    updateInfo.setSecondPopText(dataJson.getString("mrPopText"));
                }
                if (!dataJson.isNull("mrlBtnText")) {
                    updateInfo.setLeftBtnText(dataJson.getString("mrlBtnText"));
                }
                if (!dataJson.isNull("mrrBtnText")) {
                    updateInfo.setRightBtnText(dataJson.getString("mrrBtnText"));
                }
            } else if (styleType == 12 || styleType == 13) {
                if (!dataJson.isNull("mutTitle")) {
                    updateInfo.setTipTitle(dataJson.getString("mutTitle"));
                }
                if (!dataJson.isNull("mutPopText")) {
                    updateInfo.setTipPopText(dataJson.getString("mutPopText"));
                }
                if (!dataJson.isNull("mutlBtnText")) {
                    updateInfo.setLeftBtnText(dataJson.getString("mutlBtnText"));
                }
                if (!dataJson.isNull("mutrBtnText")) {
                    updateInfo.setRightBtnText(dataJson.getString("mutrBtnText"));
                }
                if (!dataJson.isNull("murTitle")) {
                    updateInfo.setSecondTitle(dataJson.getString("murTitle"));
                }
                if (!dataJson.isNull("murPopText")) {
                    updateInfo.setSecondPopText(dataJson.getString("murPopText"));
                }
                if (!dataJson.isNull("murlBtnText")) {
                    updateInfo.setLeftBtnText(dataJson.getString("murlBtnText"));
                }
                if (!dataJson.isNull("murrBtnText")) {
                    updateInfo.setRightBtnText(dataJson.getString("murrBtnText"));
                }
            }
        } catch (Exception e) {
            // Returns the partly filled object rather than null, so callers never need a null
            // check.
            return updateInfo;
        }
        return updateInfo;
    }

}
