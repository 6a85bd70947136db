package com.drarivik.ShouJiKongService.server.v1.stub.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.common.utils.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApkBackup extends BackupResult implements BackupModule
{
    @Override
    public final int getCount()
    {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);

        return installedApps.size();
    }

    private Context context;

    public ApkBackup(Context context)
    {
        this.context = context;
    }

    private JSONObject buildAppList() throws JSONException
    {
        JSONObject result = new JSONObject();

        JSONArray data = new JSONArray();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
        for (ApplicationInfo appInfo : installedApps)
        {
            JSONObject app = new JSONObject();
            app.put("package_name", appInfo.packageName);
            app.put("data_dir", appInfo.dataDir);
            app.put("app_label", pm.getApplicationLabel(appInfo).toString());
            app.put("source_dir", appInfo.sourceDir);
            try 
            {
                PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
                app.put("version_code", packageInfo.versionCode);
                app.put("version_name", packageInfo.versionName);
            }
            catch (PackageManager.NameNotFoundException e) 
            {
                app.put("version_code", 0);
                app.put("version_name", "");
            }
            data.put(app);
        }
        result.put("count", data.length());
        result.put("data", data);

        return result;
    }

    @Override
    public final JSONObject backup()
    {
        JSONObject result = null;
        
        try
        {
            result = buildAppList();
            result = withResult(result, 0, "ok");
        }
        catch (JSONException e)
        {
            Logger.debug("ApkBackupManager", e.toString());
            result = makeResult(10, "backup failed!");
        }

        return result;
    }

    @Override
    public final JSONObject restore(JSONObject data)
    {
        return makeResult(1, "not support!");
    }
}
