/*
 * Serves the calls a web page client makes through WebViewFunStub: it reports app download status,
 * device and network details, forwards statistics, shows award notifications, and starts, installs
 * or stops downloads. Every app list is parsed by service.getAppList from the given JSON string.
 * Progress reaches the client through two relays held here: progressListener, which checkAppStatus
 * and regCallback register with DownloadAppReceiver, and downloadTaskListener, which is attached
 * to each known download. Events reach the client only once registerDownloadCallBack has set
 * callBack, and prepareUnBind drops all three links. Download commands are posted to UiInstance,
 * so they return before any work runs.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.root.core.RootChecker;
import com.drarivik.stat.DeviceInfo;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WebViewServiceBinder extends WebViewFunStub
{
  final WebViewService service;
  /**
   * Set by registerDownloadCallBack and cleared by prepareUnBind; DownloadStatusRelay and
   * showContinueDown do nothing while it is null.
   */
  IDownloadCallBack callBack = null;
  private DownloadProgressListener progressListener = new DownloadStatusRelay(this);
  /**
   * Attached to running downloads by bindDownloadInfo and to new ones by StartDownloadRunnable;
   * after prepareUnBind it is null, so later attachments pass null.
   */
  com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener downloadTaskListener = new DownloadProgressRelay(this);

  WebViewServiceBinder(WebViewService service)
  {
    this.service = service;
  }

  /**
   * Static access point that DownloadStatusRelay uses to reach the private bindDownloadInfo.
   */
  static void bindDownloadInfoOf(WebViewServiceBinder binder, int id)
  {
    binder.bindDownloadInfo(id);
  }

  /**
   * Looks up an in-progress download by app id and points its task listener at this binder's
   * relay; ids with no running download are ignored.
   */
  private void bindDownloadInfo(int id)
  {
    DownloadInfo downloadInfo = DownloadManager.getInstance().findDownloadingApp(id);
    if (downloadInfo != null)
    {
      downloadInfo.setDownloadTask(this.downloadTaskListener);
      Logger.e("JavascriptInterface", "&&&&& doBandUI &&&&& 11111   downloadInfo.getAppid():" + downloadInfo.getAppid());
    }
  }

  @Override
  public String checkAppStatus(String appInfoJsonStr)
  {
    // Registering here means that a status check also starts push updates through
    // DownloadStatusRelay.
    DownloadAppReceiver.regObserver(this.progressListener);
    try
    {
      ArrayList<AppInfo> appList = this.service.getAppList(appInfoJsonStr);
      if ((appList != null) && (0 < appList.size()))
      {
        //组装AppStatus json数据
        JSONArray envArray = new JSONArray();
        for (AppInfo item : appList)
        {
          if (item != null)
          {
            // Each listed app is rebound before its status is read, so later progress for it flows
            // through this binder.
            bindDownloadInfo(item.getId());
            JSONObject envStatus = new JSONObject();
            envStatus.put("id", item.getId());
            envStatus.put("pkName", item.getPkname());
            envStatus.put("progress", item.getTempprogressdata());
            envStatus.put("downloadType", item.getDownLoadType());
            envStatus.put("signatureType", item.getSignatureType());
            envArray.put(envStatus);
            Logger.e("JavascriptInterface", "checkAppStatus id:" + item.getId() + " downloadType：" + item.getDownLoadType() + " signatureType" + item.getSignatureType());
          }
        }
        //最顶层的数据类
        JSONObject appStatusData = new JSONObject();
        appStatusData.put("data", envArray);
        return appStatusData.toString();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Null is returned both for an empty or unparsable list and when building the JSON fails.
    return null;
  }

  @Override
  public String getAppInfo(String jsonData)
  {
    // Stays empty if building the JSON throws, so callers get "" rather than null.
    String json_out = "";
    Context context = DaemonApplication.mContext;
    try
    {
      String uuid = DeviceInfo.getPaddedDeviceId(context);
      String pid = DeviceInfo.getChannel(context);
      String ver = DeviceInfo.getVersionCode(context);
      String imsi = KInfocHelper.getImsi(DaemonApplication.mContext);
      // The country code arrives as bytes and is turned into a String with the platform charset.
      String db_tryno = new String(DeviceInfo.getCountryCodeBytes(context));
      String svr_id = KInfocHelper.getSvrId(context, uuid);
      int net = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
      // Root status is sent as 1 or 0.
      int root = true == RootChecker.isRooted() ? 1 : 0;
      String osversion = SystemInfo.getOsVersionName();
      String model = SystemInfo.getModel();
      String brand = SystemInfo.getBrand();
      String pPhoneId = SystemInfo.getUsbProductId();
      String pPhoneVid = SystemInfo.getUsbVendorId();
      String apn_type = String.valueOf(NetworkUtils.getNetworkType());

      //组装 json
      JSONArray envArray = new JSONArray();
      JSONObject envItem = new JSONObject();
      envItem.put("uuid", uuid);
      envItem.put("pid", pid);
      envItem.put("ver", ver);
      envItem.put("imsi", imsi);
      envItem.put("db_tryno", db_tryno);
      envItem.put("svrid", svr_id);
      envItem.put("net", net);
      envItem.put("root", root);
      envItem.put("osversion", osversion);
      envItem.put("model", model);
      envItem.put("brand", brand);
      envItem.put("phonePid", pPhoneId);
      envItem.put("pPhoneVid", pPhoneVid);
      envItem.put("apn_type", apn_type);
      envArray.put(envItem);
      JSONObject objectEx = new JSONObject();
      objectEx.put("data", envArray);
      // Result shape is {"data":[{...}]}, holding one object with the fields above.
      json_out = objectEx.toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return json_out;
  }

  @Override
  public String getInfoc_Info(String param)
  {
    String result = null;
    try
    {
      JSONObject result_json = new JSONObject();
      // sourcetab is added only for the exact param "mobile_m_apppage"; any other value, null or
      // empty, gives just tabname and network.
      if ((param != null) && (!param.isEmpty()) && (param.contentEquals("mobile_m_apppage")))
      {
        String title = AppConfig.getString("MainTab_Title");
        result_json.put("sourcetab", title);
      }
      int index = AppConfig.getInt("MainTab_Index");
      // The stored index is zero-based and sent one-based, so index 0 is reported as tabname 1.
      result_json.put("tabname", index + 1);
      int networkState = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
      result_json.put("network", String.valueOf(networkState));
      result = result_json.toString();
    }
    catch (Exception e)
    {
    }
    // Any exception leaves result null.
    return result;
  }

  @Override
  public void infoc(String json)
  {
    try
    {
      String table = "";
      String params = "";
      JSONObject jobject = new JSONObject(json);
      // Expects {"data":{"table":...,"params":...}}; a missing or null key leaves that value
      // empty.
      if (!jobject.isNull("data"))
      {
        JSONObject objectdata = jobject.getJSONObject("data");
        if (!objectdata.isNull("table"))
          table = objectdata.getString("table");
        if (!objectdata.isNull("params"))
          params = objectdata.getString("params");
      }
      // Both values must be non-empty for a report to be sent; otherwise, and on malformed JSON,
      // the call does nothing.
      if ((!TextUtils.isEmpty(table)) && (!TextUtils.isEmpty(params)))
        KInfocHelper.sendReport(table, params);
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void prepareUnBind()
  {
    // Clears the service-wide bound flag, stops status pushes through progressListener and drops
    // both client links.
    WebViewService.mIsBinded = false;
    DownloadAppReceiver.unRegObserver(this.progressListener);
    this.downloadTaskListener = null;
    this.callBack = null;
  }

  @Override
  public void registerDownloadCallBack(IDownloadCallBack cb)
  {
    this.callBack = cb;
  }

  @Override
  public void regCallback(String appInfoJsonStr)
  {
    // Same registration and rebinding as checkAppStatus, without building a status reply.
    DownloadAppReceiver.regObserver(this.progressListener);
    List<AppInfo> appList = this.service.getAppList(appInfoJsonStr);
    if ((appList != null) && (0 < appList.size()))
    {
      for (AppInfo appInfo : appList)
      {
        if (appInfo != null)
          bindDownloadInfo(appInfo.getId());
      }
    }
  }

  @Override
  public void sendAwardNotification(String json, String path)
  {
    try
    {
      String title = "";
      String content = "";
      String iconUrl = "";
      // A malformed json string, or a data value that is not an object, throws JSONException and
      // nothing is shown.
      JSONObject jobject = new JSONObject(json);
      if (!jobject.isNull("data"))
      {
        JSONObject objectdata = jobject.getJSONObject("data");
        if (!objectdata.isNull("title"))
          title = objectdata.getString("title");
        if (!objectdata.isNull("content"))
          content = objectdata.getString("content");
        if (!objectdata.isNull("iconUrl"))
          iconUrl = objectdata.getString("iconUrl");
      }
      // An icon URL is picked for the screen; when none results, the notification is shown without
      // an icon.
      String iconUrlPick = BitmapUtils.pickUrlForScreen(iconUrl);
      if (TextUtils.isEmpty(iconUrlPick))
      {
        NotificationUtil.showSendAwardNotification(title, content, null, path);
      }
      else
      {
        String key = StringUtil.urlToImageKey(iconUrlPick);
        CachedBitmap b = ImageLoader.getInstance().loadImageByUrl(4132, iconUrlPick, key, 8, new ServiceImageCallback(this.service, title, content, path), true);
        // A bitmap the loader returns at once is shown immediately. When it returns null, this
        // method shows nothing itself, and the load is left to the ServiceImageCallback built
        // above with title, content and path.
        if (b != null)
          NotificationUtil.showSendAwardNotification(title, content, b.getBitmap(), path);
      }
    }
    catch (JSONException e)
    {
    }
  }

  @Override
  public void sendTabShow(String tabName, String vt, int action)
  {
    // Reports a tab view with fixed fields; area 500 and the "n" fillers match the report data the
    // download runnables attach.
    Bundle params = new Bundle();
    params.putString("tabname", tabName);
    params.putInt("softid", 0);
    params.putInt("area", 500);
    params.putString("apppage", "n");
    params.putString("content1", vt);
    params.putString("content2", "n");
    params.putInt("site", 0);
    params.putInt("action", action);
    KInfocHelper.reportTabShowBundle(params);
  }

  @Override
  public void setContinueDownLoad(boolean show)
  {
    // Only true acts, switching downloads to Wi-Fi only and turning auto download off; false
    // leaves both settings as they are.
    if (show)
    {
      DownloadManager.getInstance().setDownloadOnWifiOnly(true);
      DownloadManager.getInstance().setAutoDownload(false);
    }
  }

  @Override
  public void showContinueDown(boolean show, int num, double downloadSize)
  {
    if (this.callBack != null)
    {
      try
      {
        // A RemoteException from the client is ignored.
        this.callBack.onShowContinueDownDialog(show, num, downloadSize);
      }
      catch (RemoteException e)
      {
      }
    }
  }

  @Override
  public void startDownloadTask(String appInfoJsonStr, String vt, String path, String tab)
  {
    // Each command only posts a runnable, so the call returns before any JSON is parsed or any
    // download is touched.
    UiInstance.getInstance().post(new StartDownloadRunnable(this, appInfoJsonStr, vt, path, tab));
  }

  @Override
  public void startInstall(String appInfoJsonStr, String vt)
  {
    UiInstance.getInstance().post(new StartInstallRunnable(this, appInfoJsonStr, vt));
  }

  @Override
  public void stopDownloadTask(String appInfoJsonStr)
  {
    UiInstance.getInstance().post(new StopDownloadRunnable(this, appInfoJsonStr));
  }
}
