/*
 * Listens to WifiStateMonitor on behalf of KSendFileActivity and, when a pending SoftAp reconnect
 * lands on the recorded SSID, cancels the reconnect timeout and repeats the action that
 * mReconnectApType names.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.wifi.WifiStateListener;

// 重新连接SoftAp成功后继续之前的操作
class SoftApReconnectListener implements WifiStateListener
{
    final KSendFileActivity activity;

    SoftApReconnectListener( KSendFileActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onWifiStateChanged( int state )
    {
        // All three must hold: a reconnect in progress, state 4, and a current SSID equal to the
        // quote-stripped recorded SSID.
        if ( activity.mbSoftApConnecting && state == 4 && NetWorkConnectUtil.getWifiSsid( activity ).equals( activity.mRecordSSID ) )
        {
            activity.mHandler.removeMessages( KSendFileActivity.MSG_ON_AP_CONNECT_TIMEOUT );
            activity.mbSoftApConnecting = false;
            // Type 2 matches RECONNECT_AP_TYPE_NEW_REQUEST and type 1
            // RECONNECT_AP_TYPE_TRY_CONTINUE; any other value only clears the connecting flag.
            if ( activity.mReconnectApType == 2 )
            {
                activity.onNewRequest();
            }
            else if ( activity.mReconnectApType == 1 )
            {
                activity.tryContinueTransfer( true );
            }
        }
    }
}
