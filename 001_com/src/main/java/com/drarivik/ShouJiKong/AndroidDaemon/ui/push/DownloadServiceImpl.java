/*
 * Bridges a remote download interface to the app's download manager: requests arrive as JSON app
 * lists, which the bound service parses, and progress goes back through one registered
 * IDownloadCallBack. Start, stop and install requests are posted to ActionDispatcher and run
 * later, while status checks and device-info queries run at once and return JSON text. Two
 * listeners carry events back: statusListener, registered with DownloadAppReceiver, sends status
 * changes, and progressListener, attached to each app's DownloadInfo, sends byte ranges. Both
 * depend on the shared callback field, which registerDownloadCallBack sets and prepareUnBind
 * clears. After prepareUnBind, events are dropped until a new callback is registered.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ImageUrlUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadObserver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.core.DownloadManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTrackingBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.ImageRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.OnRangeChangedListener;
import com.drarivik.stats.base.DeviceInfo;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.root.RootHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each incoming JSON string is parsed through the owning WebViewService, and every outgoing JSON
 * reply wraps its entries in an array under the key "data".
 */
class DownloadServiceImpl extends DownloadServiceStub
{
    /**
     * Owning service; every method that takes a JSON app list uses its getAppList to turn the text
     * into AppInfo2 objects.
     */
    final WebViewService service;

    DownloadServiceImpl(WebViewService service)
    {
        this.service = service;
    }

    /**
     * Only one receiver at a time: a new registration replaces the old one, and while this is null
     * both listeners drop their events.
     */
    IDownloadCallBack callback = null;

    /**
     * Registered in regCallback and checkAppStatus, and removed in prepareUnBind; it reports
     * status changes for downloads, not byte progress.
     */
    private DownloadObserver statusListener = new DownloadObserver()
    {
        @Override
        public void progressListener(int progress, String pkName, int id, int downloadType)
        {
            if (callback == null)
            {
                return;
            }

            Logger.error("JavascriptInterface", "progressListener 11111");
            try
            {
                // For download types -1 and 0, the app's DownloadInfo is bound again so that
                // byte-range updates keep reaching progressListener.
                if (downloadType == -1 || downloadType == 0)
                {
                    bindDownloadInfo(id);
                }

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("id", new Integer(id));
                jsonObject.put("pkName", pkName);
                jsonObject.put("progress", new Integer(progress));
                jsonObject.put("downloadType", new Integer(downloadType));
                // Status pushes always send -1 here, while checkAppStatus sends the app's own
                // signature type.
                jsonObject.put("signatureType", new Integer(-1));
                Logger.error(
                        "JavascriptInterface",
                        "progressListener 22222  id:" + id + " progress:" + progress
                                + " downloadType：" + downloadType);
                jsonArray.put(jsonObject);
                
                // For example, id 7 at progress 40 with type 1 gives
                // {"data":[{"id":7,"pkName":…,"progress":40,"downloadType":1,"signatureType":-1}]}.
                JSONObject dataObject = new JSONObject();
                dataObject.put("data", jsonArray);
                
                String data = dataObject.toString();
                
                callback.onDownLoadStatusChange(data);
            }
            catch (Exception e)
            {
                // Any failure, whether JSON or remote, is printed and dropped, so one failed push
                // does not stop later ones.
                e.printStackTrace();
            }
        }

    };
    
    /**
     * Attached to DownloadInfo objects by bindDownloadInfo and to queued apps in
     * startDownloadTask; it forwards id, total and current unchanged.
     */
    OnRangeChangedListener progressListener = new OnRangeChangedListener()
    {

        @Override
        public void onRangeChanged(int id, int total, int current)
        {
            // The field is read once, so the null check and the call use the same reference even
            // if prepareUnBind clears the field in between.
            IDownloadCallBack cb = callback;
            if (cb == null)
            {
                return;
            }
            
            try
            {
                cb.onDownLoadProgressChange(id, total, current);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

    };
    
    /**
     * 前端调用时开始下载
     */
    @Override
    public void startDownloadTask(final String jsonData, final String platform, final String access_token,
            final String version)
    {
        // Parsing and queueing run in a posted task, so this returns before any download is queued
        // and no result goes back to the caller.
        ActionDispatcher.getInstance().post(new Runnable()
        {

            @Override
            public void run()
            {
                List<AppInfo2> apps = service.getAppList(jsonData);
                if (apps == null || apps.size() <= 0)
                {
                    return;
                }

                for (AppInfo2 app : apps)
                {
                    if (app == null)
                    {
                        continue;
                    }

                    // Tracking data matches startInstall: area 500, site 0, "n" for the page and
                    // content2, and the platform in content1, or "n" when it is blank.
                    AppTrackingBean reportData = new AppTrackingBean();
                    reportData.setArea(500);
                    if (StringUtil.isBlank(platform))
                    {
                        reportData.setContent1("n");
                    }
                    else
                    {
                        reportData.setContent1(platform);
                    }
                    reportData.setContent2("n");
                    reportData.setApppage("n");
                    reportData.setSite(0);
                    app.setReportData(reportData);

                    // Apps of download type 2 go straight to startDownload. Every other type gets
                    // action 6, the token and version, the range listener and an SDK check before
                    // being queued with addTask.
                    if (2 == app.getDownLoadType())
                    {
                        DownloadManager2
                                .getInstance()
                                .startDownload(DaemonApplication.mContext, app, false, true, null, null,
                                        null, true);
                    }
                    else
                    {
                        app.setAction(6);
                        if (!StringUtil.isBlank(access_token))
                        {
                            // The access token is kept in the app's path field and the version in
                            // tab1; blank values leave those fields as parsed.
                            app.setPath(access_token);
                        }

                        if (!StringUtil.isBlank(version))
                        {
                            app.setTab1(version);
                        }

                        Logger.error("JavascriptInterface", "startDownloadTask id:" + app.getId()
                                + " downloadType：" + app.getDownLoadType() + " signatureType"
                                + app.getSignatureType());

                        app.setOnRangeChangedListener(progressListener);
                        // For example, an app needing SDK 21 on a device at 19 shows a toast and
                        // is skipped, and the loop goes on with the remaining apps.
                        if (app.getmMinsdkVersion() > SystemInfo.getSdkVersion())
                        {
                            // The toast is posted as its own dispatcher task, not shown inside the
                            // loop.
                            ActionDispatcher.getInstance().post(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    Toast.makeText(DaemonApplication.mContext,
                                            StringRes.toastAppNeedHigherSdk, Toast.LENGTH_SHORT)
                                            .show();
                                }

                            });
                            continue;
                        }

                        DownloadManager2.getInstance().addTask(app);
                    }
                }
            }
        });
    }
    
    @Override
    public void stopDownloadTask(final String jsonData)
    {
        ActionDispatcher.getInstance().post(new Runnable()
        {

            @Override
            public void run()
            {
                // Runs in a posted task like startDownloadTask; an empty or unparsable list does
                // nothing.
                ArrayList<AppInfo2> apps = service.getAppList(jsonData);
                if (apps == null || apps.size() <= 0)
                {
                    return;
                }

                // The whole parsed list is handed to the manager's addTasks in one call.
                DownloadManager2.getInstance().addTasks(apps);
            }

        });
    }
    
    
    
    @Override
    public void startInstall(final String jsonData, final String platform)
    {
        ActionDispatcher.getInstance().post(new Runnable()
        {

            @Override
            public void run()
            {
                ArrayList<AppInfo2> apps = service.getAppList(jsonData);
                if (apps == null || apps.size() <= 0)
                {
                    return;
                }

                for (AppInfo2 app : apps)
                {
                    if (app == null)
                    {
                        continue;
                    }
                    AppTrackingBean reportData = new AppTrackingBean();
                    reportData.setArea(500);
                    if (StringUtil.isBlank(platform))
                    {
                        reportData.setContent1("n");
                    }
                    else
                    {
                        reportData.setContent1(platform);
                    }
                    reportData.setContent2("n");
                    reportData.setApppage("n");
                    reportData.setSite(0);
                    app.setReportData(reportData);
                    // Every non-null app goes to startDownload with the same flags as the type-2
                    // path in startDownloadTask.
                    DownloadManager2.getInstance().startDownload(DaemonApplication.mContext, app,
                            false, true, null, null, null, true);
                }
            }

        });
    }
    
    @Override
    public void sendAwardNotification(String message, final String id)
    {
        //把 message 的 iconUrl 字段转换成image，然后传给notification
        String title = "";
        String content = "";
        String iconUrl = "";
        try
        {
            // The expected input is {"data":{"title":…,"content":…,"iconUrl":…}}; missing or null
            // fields stay empty strings.
            JSONObject jsonObject = new JSONObject(message);
            if (!jsonObject.isNull("data"))
            {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(!dataObject.isNull("title"))
                {
                    title = dataObject.getString("title");
                }
                if(!dataObject.isNull("content"))
                {
                    content = dataObject.getString("content");
                }
                if(!dataObject.isNull("iconUrl"))
                {
                    iconUrl = dataObject.getString("iconUrl");
                }
            }
        }
        catch (JSONException e)
        {
        	// Malformed JSON ends the call with no notification shown.
        	return;
        }
        
         String normalizeUrl = ImageUrlUtil.normalizeUrl(iconUrl);
         // Without a usable icon URL, the notification is shown at once with no image.
         if (TextUtils.isEmpty(normalizeUrl))
         {
             NotificationUtil.showAwardNotification(title, content, null, id);
         }
         else
         {
             // The cache key comes from the normalized URL, so the same icon maps to the same file
             // each time.
             String fileName = StringUtil.urlToImageKey(normalizeUrl);
             // AwardImageCallback receives the title, content and id, so the image result can be
             // tied to this notification.
             ImageRequest imageRequest = ImageLoader.getInstance().loadImage(4132, normalizeUrl,
                             fileName, 8, new AwardImageCallback(this.service, title, content, id), true);
             // When loadImage returns a request, the notification is shown at once with that
             // request's bitmap.
             if (imageRequest != null)
             {
                 NotificationUtil.showAwardNotification(title, content, imageRequest.getBitmap(), id);
             }
         }
        
    }

    @Override
    public void registerDownloadCallBack(IDownloadCallBack callback)
    {
        this.callback = callback;
    }

    @Override
    public void regCallback(String message)
    {
        // The observer is registered before parsing, so it is registered even when the list is
        // empty.
        DownloadAppReceiver.regObserver(statusListener);

        List<AppInfo2> apps = service.getAppList(message);
        if (apps == null || apps.size() <= 0)
        {
            return;
        }

        for (AppInfo2 app : apps)
        {
            if (app == null)
            {
                continue;
            }
            // Attaches progressListener to each listed app's existing DownloadInfo, so byte
            // progress reaches the callback.
            bindDownloadInfo(app.getId());
        }
    }

    @Override
    public String getAppInfo(String message)
    {
        // Collects device identifiers, network state and root availability into one {"data":[{…}]}
        // object.
        Context mContext = DaemonApplication.mContext;
        String rtn = "";
        try
        {
            String uuid = DeviceInfo.getUuid(mContext);
            String pid = DeviceInfo.getPid(mContext);
            String ver = DeviceInfo.getVersion(mContext);
            String imsi = StatReporter.getImsi(DaemonApplication.mContext);
            // The try-number value is wrapped in a new String before being added to the JSON.
            String db_tryno = new String(DeviceInfo.getDbTryNo(mContext));
            String svrid = StatReporter.getSvrId(mContext, uuid);
            int networkState = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
            int net = networkState;
            // Root is reported as 1 when su is available and 0 otherwise.
            int root = (true == RootHelper.isSuAvailable() ? 1 : 0);
            String osVersion = SystemInfo.getOsVersion();
            String model = SystemInfo.getModel();
            String brand = SystemInfo.getBrand();
            
            String phonePid = SystemInfo.getPhonePid();
            String pPhoneVid = SystemInfo.getPhoneVid();
            String apntype = String.valueOf(NetworkUtils.getNetworkType());
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", uuid);
            jsonObject.put("pid", pid);
            jsonObject.put("ver", ver);
            jsonObject.put("imsi", imsi);
            jsonObject.put("db_tryno", db_tryno);
            jsonObject.put("svrid", svrid);
            jsonObject.put("net", net);
            jsonObject.put("root", root);
            jsonObject.put("osversion", osVersion);
            jsonObject.put("model", model);
            jsonObject.put("brand", brand);
            jsonObject.put("phonePid", phonePid);
            jsonObject.put("pPhoneVid", pPhoneVid);
            jsonObject.put("apn_type", apntype);

            jsonArray.put(jsonObject);
            
            JSONObject dataObject = new JSONObject();
            dataObject.put("data", jsonArray);
            
            rtn = dataObject.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Returns an empty string if building the JSON fails.
        return rtn;
    }
    
    /**
     * 上报标签页展示统计
     */
    @Override
    public void sendTabShow(String tab, String content1, int action)
    {
        // Uses the same fixed fields as the download tracking data (area 500, site 0, "n" for page
        // and content2), with softid 0 because no app is involved.
        Bundle reportBundle = new Bundle();
        reportBundle.putString("tabname", tab);
        reportBundle.putInt("softid", 0);
        reportBundle.putInt("area", 500);
        reportBundle.putString("apppage", "n");
        reportBundle.putString("content1", content1);
        reportBundle.putString("content2", "n");
        reportBundle.putInt("site", 0);
        reportBundle.putInt("action", action);
        StatReporter.report(reportBundle);
    }

    @Override
    public String checkAppStatus(String message)
    {
        JSONObject jsonObject = null;
        // Like regCallback, this registers the status observer before parsing, so later status
        // changes are pushed as well as returned here.
        DownloadAppReceiver.regObserver(statusListener);
        try
        {
            List<AppInfo2> apps = service.getAppList(message);
            if (apps == null || apps.size() <= 0)
            {
                // An empty list gives null, not an empty "data" array.
                return null;
            }
            JSONArray jsonArray = new JSONArray();
            for (AppInfo2 app : apps)
            {
                if (app == null)
                {
                    continue;
                }
                // Binding comes before the progress is read, so apps already downloading also
                // start sending range updates.
                bindDownloadInfo(app.getId());
                JSONObject j = new JSONObject();
                j.put("id", app.getId());
                j.put("pkName", app.getPkname());
                // The progress reported here is the app's temporary progress value, not a fresh
                // query to the manager.
                j.put("progress", app.getTempprogressdata());
                j.put("downloadType", app.getDownLoadType());
                j.put("signatureType", app.getSignatureType());
                jsonArray.put(j);
                Logger.error("JavascriptInterface", "checkAppStatus id:" + app.getId()
                        + " downloadType：" + app.getDownLoadType() + " signatureType"
                        + app.getSignatureType());
            }

            jsonObject = new JSONObject();
            jsonObject.put("data", jsonArray);
            return jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Any exception while building the reply also gives null.
        return null;
    }
    
    /**
     * Does nothing when the manager holds no DownloadInfo for the id.
     */
    private void bindDownloadInfo(int id)
    {
        DownloadInfo downloadInfo = DownloadManager2.getInstance().getDownloadInfo(id);
        if (downloadInfo != null)
        {
            downloadInfo.setDownloadTask(progressListener);
            Logger.error("JavascriptInterface", "&&&&& doBandUI &&&&& 11111   downloadInfo.getAppid():" + downloadInfo.getAppid());
        }
    }

    
    @Override
    public void prepareUnBind()
    {
        // 为下次绑定service做准备
        WebViewService.mIsBinded = false;
        // Unregisters the status observer and clears both forwarding paths, so no further events
        // reach the old callback.
        DownloadAppReceiver.unRegObserver(statusListener);
        progressListener = null;
        callback = null;
    }
    
    @Override
    public void setContinueDownLoad(boolean isContinueDown) {
        // Only true has an effect: it sets the continue flag and clears the dialog-shown flag.
        // False leaves both flags unchanged.
        if(isContinueDown) {
            DownloadManager2.getInstance().setContinueDownloadFlag(true);
            DownloadManager2.getInstance().setDialogShown(false);
        }
    }
    
    @Override
    public void showContinueDown(boolean isShow, int num, double downloadSize) {
        // Without a registered callback this does nothing, and a RemoteException from the callback
        // is ignored.
        if (callback != null) {
            try {
                callback.onShowContinueDownDialog(isShow, num, downloadSize);
            } catch (RemoteException e) {
            }
        }
    }
}
