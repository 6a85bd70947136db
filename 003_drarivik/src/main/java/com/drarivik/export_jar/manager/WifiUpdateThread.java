/*
 * Runs one report in the background: it builds an upper-cased device id from USB vendor id,
 * product id and serial number, takes the Wi-Fi string from WifiUpdater, and sends both
 * URL-encoded in a single HTTP POST.
 */
package com.drarivik.export_jar.manager;

import com.drarivik.export_jar.sysinfo.SystemInfo;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class WifiUpdateThread extends Thread
{
  final WifiUpdater updater;

  public WifiUpdateThread(WifiUpdater paramWifiUpdater)
  {
    this.updater = paramWifiUpdater;
  }

  @Override
  public final void run()
  {
    try
    {
      String str1 = SystemInfo.getUsbVendorId() + "_" + SystemInfo.getUsbProductId() + "_" + SystemInfo.getSerialNumber();
      String str2 = str1.toUpperCase();
      String str5 = WifiUpdater.buildWifiData(this.updater);
      // The request is skipped when buildWifiData returns "". Any exception, including a missing
      // context, is only printed.
      if ((str2.length() != 0) && (str5.length() != 0))
      {
        String str17 = "http://wifimgr.example/wifi/update?uuid=" + URLEncoder.encode(str2, "UTF-8") + "&data=" + URLEncoder.encode(str5, "UTF-8");
        HttpPost localHttpPost = new HttpPost(str17);
        new DefaultHttpClient().execute(localHttpPost);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
