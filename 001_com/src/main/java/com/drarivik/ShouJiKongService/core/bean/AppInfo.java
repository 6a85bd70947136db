/*
 * Holds an installed package's metadata in public fields. The second constructor fills them from a
 * PackageInfo, and toJson writes them out under prefixed key names.
 */
package com.drarivik.ShouJiKongService.core.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装包/已安装应用信息类<br>
 * NOTE the public property of the class, which presents the internal information of the app installation package/installed app
 */
public final class AppInfo
{
    public int flags = 0;
    public int versionCode = 0;
    public int lastUpdateTime = 0;
    public long reserved = 0L;
    public long apkSize = 0L;
    public boolean hasFlag = false;
    public String appName = "";
    public String packageName = "";
    public String versionName = "";
    public String userId = "";
    public AppInfo()
    {
    }
    public AppInfo(PackageInfo info, Context context)
    {
        this.flags = info.applicationInfo.flags;
        // Uses the APK file's modification time, converted from milliseconds to seconds; for
        // example, 1500000000123 ms becomes 1500000000. File.lastModified gives 0 for a missing
        // file.
        this.lastUpdateTime = (int) (new File(info.applicationInfo.publicSourceDir).lastModified() / 1000L);
        PackageManager pm = context.getPackageManager();
        if (pm != null)
        {
            // If the context has no PackageManager, appName keeps its empty default.
            this.appName = info.applicationInfo.loadLabel(pm).toString();
        }
        this.versionCode = info.versionCode;
        this.packageName = info.packageName;
        // sharedUserId is null for packages that declare no shared user, so userId can be null.
        this.userId = info.sharedUserId;
        this.versionName = info.versionName;
        this.apkSize = new File(info.applicationInfo.publicSourceDir).length();
    }

    /**
     * 将本对象的数据生成Json对象
     *
     * @return Json object
     */
    public final JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("nFlags", this.flags);
            obj.put("nVersionCode", this.versionCode);
            obj.put("nLastUpdateTime", this.lastUpdateTime);
            // apkSize goes out as a decimal string, and Locale.ROOT keeps the digits ASCII
            // whatever the device locale.
            obj.put("lApkSize", String.format(Locale.ROOT, "%d", this.apkSize));
            obj.put("strAppName", this.appName);
            obj.put("strPackageName", this.packageName);
            obj.put("strVersionName", this.versionName);
            obj.put("strAppUid", this.userId);
        }
        catch (JSONException e)
        {
            // Callers get null rather than a partial object when any put fails.
            obj = null;
        }
        return obj;
    }
}
