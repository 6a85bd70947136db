/*
 * Handles KSendFileActivity's queued messages on the handler's thread: list refresh, the result of
 * a network check, the Wi-Fi-open timeout, the delayed network recheck and the AP reconnect
 * timeout. Each branch reads or changes the activity's fields directly.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import android.os.Handler;
import android.os.Message;

import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;

// 处理界面刷新、网络检测及重连超时消息
class SendScreenHandler extends Handler
{
    final KSendFileActivity activity;

    SendScreenHandler( KSendFileActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage( Message msg )
    {
        if ( msg.what == 0 )
        {
            if ( activity.mAdapter != null )
            {
                activity.mAdapter.notifyDataSetChanged();
            }
        }
        else if ( msg.what == KSendFileActivity.MSG_CONNECTION_SUCCESS )
        {
            // Resumes only after an earlier loss set mDisconnected; clearing the flag makes a
            // repeated success message do nothing.
            if ( activity.mDisconnected )
            {
                activity.tryContinueTransfer( false );
                activity.mDisconnected = false;
                activity.mNotificationDialogManager.dismiss();
            }
        }
        else if ( msg.what == KSendFileActivity.MSG_OPEN_WIFI_TIMEOUT )
        {
            // At the timeout the prompt is shown again only if Wi-Fi is still off.
            if ( !activity.mWifiConnectionHelper.isWifiEnabled() )
            {
                activity.showNotOpenWifiDialog();
            }
        }
        else if ( msg.what == KSendFileActivity.MSG_CHECK_NETWORK )
        {
            // The check is skipped only for a kc_ap device whose finished view is already shown;
            // in every other case it runs.
            if ( !TransferDevicePreferences.getDeviceType().equals( "kc_ap" ) || !activity.isViewUpdateFinished )
            {
                activity.checkNetWorkState( true );
            }
        }
        else if ( msg.what == KSendFileActivity.MSG_ON_AP_CONNECT_TIMEOUT )
        {
            activity.onApConnectFailed();
        }
    }
}
