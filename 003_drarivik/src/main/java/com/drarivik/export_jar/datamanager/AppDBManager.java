package com.drarivik.export_jar.datamanager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.app.AppInfoCache;
import com.drarivik.export_jar.app.AppInstaller;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.manager.CAppManager.APP_LIST_TYPE;
import com.drarivik.export_jar.media.MediaRequestHandler;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.SocketPack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Old-protocol app requests (AppAdapter's actions): 0/7/8 all, user or system apps as
 * {"appList":[...]}, 1 an app's icon, 4 its signatures (UTF-8 JSON bytes), 5/6 install and
 * uninstall, 9 package info; 2 (delete a system app) and 3 (move an app) need root and are not
 * done. The package name arrives as the request's text body; for 9 as the UTF-8 JSON
 * {"strPackageName":...}.
 */
public class AppDBManager extends DataManager {
    @Override
    public Object HandleObject(Object request, Context context) {
        try {
            switch (getAction()) {
                case 0:
                    return appList(context, null);
                case 7:
                    return appList(context, APP_LIST_TYPE.NORMAL);
                case 8:
                    return appList(context, APP_LIST_TYPE.SYSTEM);
                case 1:
                    return AppHelper.getAppIcon(context, packageOf(request));
                case 2: {
                    JSONObject json = new JSONObject();
                    json.put("strPackageName", packageOf(request));
                    json.put("bResult", false);
                    return json;
                }
                case 4: {
                    String[] signatures = AppHelper.getAppSignatures(context, packageOf(request));
                    return signatures == null ? null : new JSONArray(java.util.Arrays.asList(signatures)).toString().getBytes("utf-8");
                }
                case 5:
                    return AppInstaller.installApkFromPacket((SocketPack) request, context);
                case 6:
                    return AppInstaller.uninstallFromPacket((SocketPack) request, context);
                case 9: {
                    String name = MediaRequestHandler.readJson((SocketPack) request).getString("strPackageName");
                    PackageInfo info = AppHelper.getPackageInfo2(context, name);
                    if (info == null) {
                        return null;
                    }
                    JSONObject json = new JSONObject();
                    json.put("strPackageName", info.packageName);
                    json.put("nVersionCode", info.versionCode);
                    json.put("strVersionName", info.versionName);
                    json.put("strApkPath", info.applicationInfo.sourceDir);
                    return json;
                }
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String packageOf(Object request) {
        return request == null ? null : ((String) CommonFun.readPayload((SocketPack) request)).trim();
    }

    private static JSONObject appList(Context context, APP_LIST_TYPE type) throws JSONException {
        JSONArray list = new JSONArray();
        for (APP_LIST_TYPE t : type == null ? APP_LIST_TYPE.values() : new APP_LIST_TYPE[]{type}) {
            JSONArray part = AppInfoCache.getInstance().getAppList(context, t);
            for (int i = 0; part != null && i < part.length(); i++) {
                list.put(part.get(i));
            }
        }
        JSONObject json = new JSONObject();
        json.put("appList", list);
        return json;
    }
}
