package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.drarivik.transfer.transfer.notification.DialogCallback;

/** "Open Wi-Fi?" dialog: the action button (null extra) switches Wi-Fi on. */
class OpenWifiDialogCallback implements DialogCallback
{
    final KSendFileActivity activity;

    OpenWifiDialogCallback( KSendFileActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onActionPerformed( Bundle extra )
    {
        if ( extra == null )
        {
            ( (WifiManager) activity.getApplicationContext().getSystemService( Context.WIFI_SERVICE ) ).setWifiEnabled( true );
        }
    }
}
