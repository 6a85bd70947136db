/*
 * Forwards download progress events to the bound client callback as JSON. When a callback is
 * registered, each event with download type -1 or 0 first reattaches the binder's task listener to
 * that download. The event is then wrapped as a one-element array under "data" and passed to
 * onDownLoadStatusChange.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;

import org.json.JSONArray;
import org.json.JSONObject;

class DownloadStatusRelay
  implements DownloadProgressListener
{
  final WebViewServiceBinder binder;

  DownloadStatusRelay(WebViewServiceBinder binder)
  {
    this.binder = binder;
  }

  @Override
  public void progressListener(int progress, String pkName, int id, int downloadType)
  {
    // Without a registered callback the event is dropped; prepareUnBind clears the callback.
    if (this.binder.callBack != null)
    {
      Logger.e("JavascriptInterface", "progressListener 11111");
      try
      {
        if ((downloadType == -1) || (downloadType == 0))
          WebViewServiceBinder.bindDownloadInfoOf(this.binder, id);
        JSONArray array = new JSONArray();
        JSONObject aObject = new JSONObject();
        aObject.put("id", new Integer(id));
        aObject.put("pkName", pkName);
        aObject.put("progress", new Integer(progress));
        aObject.put("downloadType", new Integer(downloadType));
        aObject.put("signatureType", new Integer(-1));
        Logger.e("JavascriptInterface", "progressListener 22222  id:" + id + " progress:" + progress + " downloadType：" + downloadType);
        array.put(aObject);
        JSONObject objectEx = new JSONObject();
        objectEx.put("data", array);
        String jsonData = objectEx.toString();
        // For id 7, progress 40 and type 0, the string holds
        // {"data":[{"id":7,"progress":40,"downloadType":0,"signatureType":-1,...}]}, with key
        // order not fixed.
        this.binder.callBack.onDownLoadStatusChange(jsonData);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
