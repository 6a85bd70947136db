/*
 * Builds a version-check request from app and device data, sends it, and turns the JSON reply into
 * a DownloadInfo. In check, buildParams gathers values into a map and buildUrl appends them as
 * query pairs to a configured base URL. parseResponse then decodes the body as UTF-8, and
 * parseJson copies fields across. check returns null when there is no response or the status is
 * not 200. parseJson itself never returns null, so a malformed body yields a partly or wholly
 * empty DownloadInfo.
 */
package com.drarivik.ShouJiKongService.selfupgrade.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cmcm.http.HttpRequest;
import com.cmcm.http.HttpRequester;
import com.cmcm.http.HttpResponse2;
import com.drarivik.ShouJiKongService.selfupgrade.util.AppDownloadManager;
import com.drarivik.ShouJiKongService.selfupgrade.util.FormatUtils;
import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;
import com.drarivik.ShouJiKongService.selfupgrade.util.PhoneUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查器
 */
public class VersionChecker {

    public static DownloadInfo check(Context context) {
        Logger.info("SelfUpgrade", "CheckVersionHandler->check");
        Map<String, Object> params = buildParams(context);
        String url = buildUrl(params);
        Logger.error("SelfUpgrade", "CheckVersionHandler->check:::url => " + url);

        HttpResponse2 resp = HttpRequester.fetch(new HttpRequest(url));
        DownloadInfo latestVersion = null;
        // Only a non-null response with status 200 is parsed. Other codes and empty replies are
        // logged and give null.
        if (resp != null) {
            if (resp.getResponseCode() == HttpURLConnection.HTTP_OK) {
                latestVersion = parseResponse(resp.getContent().getBytes());
            } else {
                Logger.error("SelfUpgrade", "CheckVersionHandler->check:::ResponseCode=" + resp.getResponseCode());
            }
        } else {
            Logger.error("SelfUpgrade", "CheckVersionHandler->check:::Empty Response");
        }
        return latestVersion;
    }

    private static Map<String, Object> buildParams(Context context) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The constant 15 is sent as appCode on every request.
        params.put("appCode", 15);
        PackageInfo packageInfo = AppDownloadManager.getPackageInfo(context);
        if (packageInfo != null) {
            // vCode is added only when package info is found. Without package info, vType is left
            // out as well.
            params.put("vCode", packageInfo.versionCode);
            if (packageInfo.versionName != null) {
                int len = packageInfo.versionName.length();
                // vType is 1 when versionName ends in "beta" in any letter case. For example,
                // "3.6.0Beta" gives 1, while "3.6" is under four characters and gives 0. A null
                // versionName leaves vType out.
                if (len >= 4) {
                    if (packageInfo.versionName.substring(len - 4).equalsIgnoreCase("beta")) {
                        params.put("vType", 1);
                    } else {
                        params.put("vType", 0);
                    }
                } else {
                    params.put("vType", 0);
                }
            }
        }
        // The device id is sent as its md5 hash, and only when the hash is non-null.
        String id = FormatUtils.md5(PhoneUtil.getDeviceId2(context));
        if (id != null) {
            params.put("id", id);
        }
        String channel = PhoneUtil.getChannel(context);
        if (channel != null) {
            params.put("cCode", channel);
        }

        params.put("reqType", 0);

        return params;
    }

    /**
     * Appends pairs in a fixed order: id, vCode, cCode, vType, reqType, appCode. Only id has no
     * leading '&', so the base URL must end where the first pair can begin. For example, id "abc",
     * vCode 360, channel "x" and vType 0 give the base followed by
     * "id=abc&vCode=360&cCode=x&vType=0&reqType=0&appCode=15".
     */
    private static String buildUrl(Map<String, Object> params) {
        if (params == null) {
            return null;
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(com.drarivik.ShouJiKongService.upgrade.HttpConfig.mAppUpdUrl);
        try {
            // Each value is cast back to the type buildParams stored. A mismatch throws and is
            // swallowed below, which cuts the URL short at that point.
            String id = (String) params.get("id");
            if (id != null) {
                String idString = URLEncoder.encode(id, "utf-8");
                urlBuilder.append("id=").append(idString);
            }

            if (params.containsKey("vCode")) {
                int vCode = (Integer) params.get("vCode");
                urlBuilder.append('&').append("vCode=").append(vCode);
            }

            if (params.containsKey("cCode")) {
                // The one-argument encode uses the platform default charset.
                String cCode = URLEncoder.encode((String) params.get("cCode"));
                urlBuilder.append('&').append("cCode=").append(cCode);
            }

            if (params.containsKey("vType")) {
                int vType = (Integer) params.get("vType");
                urlBuilder.append('&').append("vType=").append(vType);
            }

            if (params.containsKey("reqType")) {
                int reqType = (Integer) params.get("reqType");
                urlBuilder.append('&').append("reqType=").append(reqType);
            }

            if (params.containsKey("appCode")) {
                int appCode = (Integer) params.get("appCode");
                urlBuilder.append('&').append("appCode=").append(appCode);
            }
        } catch (Exception ignore) {
        }
        // Returned even after an exception, holding whatever pairs were appended by then.
        return urlBuilder.toString();
    }

    private static DownloadInfo parseResponse(byte[] bytes) {
        DownloadInfo latestVersion = null;
        try {
            // UTF-8 is always supported, so the catch does not fire in practice and the result
            // comes from parseJson.
            String result = new String(bytes, "UTF-8");
            latestVersion = parseJson(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return latestVersion;
    }

    private static DownloadInfo parseJson(String jsonString) {
        DownloadInfo latestVersion = new DownloadInfo();
        try {
            // Fields are read from the "data" object. If that object is missing, the exception is
            // swallowed and an empty DownloadInfo is returned.
            JSONObject json = new JSONObject(jsonString).getJSONObject("data");
            // Each key is copied only when it is present and not JSON null, so absent keys keep
            // the DownloadInfo defaults.
            if (!json.isNull("versionName")) {
                latestVersion.setVersionName(json.getString("versionName"));
            }
            if (!json.isNull("versionCode")) {
                latestVersion.setVersionCode(json.getInt("versionCode"));
            }
            if (!json.isNull("apkUrl")) {
                latestVersion.setApkUrl(json.getString("apkUrl"));
            }
            if (!json.isNull("publishTime")) {
                latestVersion.setPublishTime(json.getString("publishTime"));
            }
            if (!json.isNull("crc")) {
                latestVersion.setCrc(json.getString("crc"));
            }
            if (!json.isNull("upForce")) {
                latestVersion.setUpForce(json.getInt("upForce"));
            }

            // sType defaults to 0, which matches none of the text groups below.
            int sType = 0;
            if (!json.isNull("sType")) {
                sType = json.getInt("sType");
                latestVersion.setSType(sType);
            }

            // A value of 3 combines groups: it reads both the box texts and the pt and pr texts.
            if (sType == 1 || sType == 3) {
                if (!json.isNull("bTitle")) {
                    latestVersion.setBoxTitle(json.getString("bTitle"));
                }
                if (!json.isNull("bSmallTips")) {
                    latestVersion.setBoxSmallTips(json.getString("bSmallTips"));
                }
                if (!json.isNull("bPopText")) {
                    latestVersion.setBoxPopText(json.getString("bPopText"));
                }
            }

            if (sType == 2 || sType == 3) {
                if (!json.isNull("ptTitle")) {
                    latestVersion.setPtTitle(json.getString("ptTitle"));
                }
                if (!json.isNull("ptPopText")) {
                    latestVersion.setPtPopText((json.getString("ptPopText")));
                }
                // The pt and pr keys both write the left and right button texts. The pr keys are
                // read later, so they win when both are present.
                if (!json.isNull("ptlBtnText")) {
                    latestVersion.setLeftBtnText((json.getString("ptlBtnText")));
                }
                if (!json.isNull("ptrBtnText")) {
                    latestVersion.setRightBtnText((json.getString("ptrBtnText")));
                }

                if (!json.isNull("prTitle")) {
                    latestVersion.setPrTitle((json.getString("prTitle")));
                }
                if (!json.isNull("prPopText")) {
                    latestVersion.setPrPopText((json.getString("prPopText")));
                }
                if (!json.isNull("prlBtnText")) {
                    latestVersion.setLeftBtnText((json.getString("prlBtnText")));
                }
                if (!json.isNull("prrBtnText")) {
                    latestVersion.setRightBtnText((json.getString("prrBtnText")));
                }
            }

            // The mt and mr keys fill the same fields as pt and pr. Because 13 matches this branch
            // first, the else-if below runs only for 12.
            if (sType == 11 || sType == 13) {

                if (!json.isNull("mtTitle")) {
                    latestVersion.setPtTitle(json.getString("mtTitle"));
                }
                if (!json.isNull("mtPopText")) {
                    latestVersion.setPtPopText((json.getString("mtPopText")));
                }
                if (!json.isNull("mtlBtnText")) {
                    latestVersion.setLeftBtnText((json.getString("mtlBtnText")));
                }
                if (!json.isNull("mtrBtnText")) {
                    latestVersion.setRightBtnText((json.getString("mtrBtnText")));
                }
                if (!json.isNull("mrTitle")) {
                    latestVersion.setPrTitle((json.getString("mrTitle")));
                }
                if (!json.isNull("mrPopText")) {
                    latestVersion.setPrPopText((json.getString("mrPopText")));
                }
                if (!json.isNull("mrlBtnText")) {
                    latestVersion.setLeftBtnText((json.getString("mrlBtnText")));
                }
                if (!json.isNull("mrrBtnText")) {
                    latestVersion.setRightBtnText((json.getString("mrrBtnText")));
                }
            } else if (sType == 12 || sType == 13) {
                // The mu keys are read only when sType is 12.
                if (!json.isNull("mutTitle")) {
                    latestVersion.setPtTitle(json.getString("mutTitle"));
                }
                if (!json.isNull("mutPopText")) {
                    latestVersion.setPtPopText((json.getString("mutPopText")));
                }
                if (!json.isNull("mutlBtnText")) {
                    latestVersion.setLeftBtnText((json.getString("mutlBtnText")));
                }
                if (!json.isNull("mutrBtnText")) {
                    latestVersion.setRightBtnText((json.getString("mutrBtnText")));
                }
                if (!json.isNull("murTitle")) {
                    latestVersion.setPrTitle((json.getString("murTitle")));
                }
                if (!json.isNull("murPopText")) {
                    latestVersion.setPrPopText((json.getString("murPopText")));
                }
                if (!json.isNull("murlBtnText")) {
                    latestVersion.setLeftBtnText((json.getString("murlBtnText")));
                }
                if (!json.isNull("murrBtnText")) {
                    latestVersion.setRightBtnText((json.getString("murrBtnText")));
                }
            }

        } catch (Exception ex) {
        }
        // Returned even when parsing stopped partway, keeping every field set before the failing
        // key.
        return latestVersion;
    }
}
