/*
 * Restarts the cloud config update each time connectivity returns after a loss. It stops the
 * update and registers it again, which re-checks whether a pull is due.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.cloudcfg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cleanmaster.base.util.CmUtils;

public class NetworkChangeReciver extends BroadcastReceiver
{
  /**
   * Per-instance state that starts false, so the first connected broadcast this instance gets
   * triggers a restart.
   */
  private boolean mPreviouslyConnected = false;

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if ((paramContext == null) || (!"android.net.conn.CONNECTIVITY_CHANGE".equals(paramIntent.getAction())))
      return;
    if (CmUtils.isNetworkConnected(paramContext))
    {
      // Restart the cloud config update only when the connection comes back
      if (!this.mPreviouslyConnected)
      {
        try
        {
          // Each step is caught separately, so a failed stop still lets the re-register run.
          CloudConfigUpdater.stopCloudConfigUpdate(paramContext);
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
        }
        try
        {
          CloudConfigUpdater.registerNetworkListener(paramContext);
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
        }
        this.mPreviouslyConnected = true;
      }
    }
    else
    {
      // Any disconnected broadcast rearms the restart for the next connection.
      this.mPreviouslyConnected = false;
    }
  }
}
