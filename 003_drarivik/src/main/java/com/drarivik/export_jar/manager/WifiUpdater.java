/*
 * A lazily created singleton that holds a Context from setContext. When Wi-Fi is active,
 * checkUpdate starts a WifiUpdateThread, and buildWifiData formats the current connection for that
 * thread.
 */
package com.drarivik.export_jar.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.drarivik.export_jar.framework.server.udp.Wifimanager;
import com.drarivik.export_jar.util2.AppLog;

public class WifiUpdater
{
  private static WifiUpdater instance;
  Context context;

  public static WifiUpdater getInstance()
  {
    // Double-checked creation, so concurrent first callers synchronize on the class and only one
    // instance is stored.
    if (instance == null)
      synchronized (WifiUpdater.class)
      {
        if (instance == null)
        {
          WifiUpdater localWifiUpdater = new WifiUpdater();
          instance = localWifiUpdater;
        }
      }
    return instance;
  }

  // "<ip>_20202_<ssid>" for the current Wi-Fi connection, or "" when not connected
  static String buildWifiData(WifiUpdater paramWifiUpdater)
  {
    WifiInfo localWifiInfo = ((WifiManager)paramWifiUpdater.context.getSystemService("wifi")).getConnectionInfo();
    String str;
    if (localWifiInfo == null)
    {
      str = "";
    }
    else
    {
      int i = localWifiInfo.getIpAddress();
      // An IP address of 0 is treated the same as missing connection info and gives "".
      if (i == 0)
      {
        str = "";
      }
      else
      {
        String str1 = Formatter.formatIpAddress(i);
        String str2 = localWifiInfo.getSSID();
        if ((str2 != null) && (str2.length() > 0))
          str2 = str2.replace("\"", "");
        String str3 = str1 + "_20202_";
        str = str3 + (str2 == null ? "null" : str2);
      }
    }
    return str;
  }

  /**
   * checkUpdate and buildWifiData both read this context, so it must be set before the first
   * update check.
   */
  public final void setContext(Context paramContext)
  {
    this.context = paramContext;
  }

  public final void checkUpdate()
  {
    if (Wifimanager.isWiFiActive(this.context))
    {
      AppLog.Logger.debug("WifiMgr", "Update");
      new WifiUpdateThread(this).start();
    }
  }
}
