/*
 * Drives Wi-Fi connection dialogs for an activity. checkWifiSituation reports whether Wi-Fi is
 * connected and, if not, offers to turn it on. showDisconnectedDialog moves to a stronger dialog
 * on repeat calls. A broadcast receiver watches Wi-Fi state and, once the recorded SSID is
 * connected again, hides the progress bar and cancels the pending timeout. A main-thread Handler
 * dismisses the dialog on a success message, or rebuilds the no-Wi-Fi dialog on a timeout message.
 * The receiver is registered in the constructor, so releaseReceiver must be called before the
 * activity goes away.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.transfer.transfer.notification.DialogOperateListener;
import com.drarivik.transfer.transfer.notification.TransferDialogHelper;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.drarivik.transfer.transfer.wifi.WifiConnectionHelper;

public class ConnectionUIHandler {
    private static final String TAG = "ConnectionUIHandler";
    private static final int MSG_CONNECTION_SUCCESS = 1;
    private static final int MSG_OPEN_WIFI_TIMEOUT = 2;
    /**
     * Delay in milliseconds (30 seconds) before a pending timeout message shows the no-Wi-Fi
     * dialog again.
     */
    private static final int CHECK_WIFI_TIMEOUT = 30000;
    /**
     * Counts showDisconnectedDialog calls since the last checkWifiSituation, which resets it to 0.
     */
    private int mRetryCount;

    Activity mActivity;

    WifiConnectionHelper mWifiConnectionHelper;
    TransferDialogHelper mNotificationDialogManager;

    String mRecordSSID;
    private WifiConnectionReceiver mWifiConnectionReceiver;

    public ConnectionUIHandler(Activity activity, TransferDialogHelper notificationDialogManager) {
        mActivity = activity;
        mWifiConnectionHelper = new WifiConnectionHelper(activity);
        mNotificationDialogManager = notificationDialogManager;
        mRecordSSID = TransferDevicePreferences.getRecordedSsid();
        // WifiInfo.getSSID returns names wrapped in double quotes, and the receiver strips them
        // from the live SSID as well, so the two names compare equal.
        mRecordSSID = mRecordSSID.replace("\"", "");
        initReceiver();
    }

    private void initReceiver() {
        mWifiConnectionReceiver = new WifiConnectionReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mActivity.registerReceiver(mWifiConnectionReceiver, intentFilter);
    }

    public void releaseReceiver() {
        // The null check plus reset makes repeat calls harmless, because unregistering an already
        // removed receiver throws IllegalArgumentException.
        if (mWifiConnectionReceiver != null) {
            mActivity.unregisterReceiver(mWifiConnectionReceiver);
            mWifiConnectionReceiver = null;
        }
    }

    /**
     * Bound to the main looper, so dialog work runs on the UI thread whichever thread posts the
     * messages.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_CONNECTION_SUCCESS:
                    mNotificationDialogManager.dismissDialog();
                    break;
                case MSG_OPEN_WIFI_TIMEOUT:
                    //超过指定时间仍然没有连接上Wifi，展示没有连接Wifi的dialog
                    mNotificationDialogManager.destroy();
                    mNotificationDialogManager.showDialog(mActivity, 10, new DialogOperateListener() {
                        @Override
                        public void onPositive() {
                            mWifiConnectionHelper.openWifi();
                            mNotificationDialogManager.showProgressBar();
                            // Removing before re-sending keeps at most one timeout pending, so
                            // each retry restarts the full 30-second window instead of stacking
                            // timers.
                            mHandler.removeMessages(MSG_OPEN_WIFI_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(MSG_OPEN_WIFI_TIMEOUT, CHECK_WIFI_TIMEOUT);
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    break;
            }
        }
    };

    public boolean checkWifiSituation(){
        mRetryCount = 0;
        boolean connected = mWifiConnectionHelper.isConnected();
        // Here the positive action only turns Wi-Fi on, with no progress bar or timeout, and the
        // method returns the state read before any dialog appeared.
        if (!connected){
            mNotificationDialogManager.showDialog(mActivity, 10, new DialogOperateListener() {
                @Override
                public void onPositive() {
                    mWifiConnectionHelper.openWifi();
                }

                @Override
                public void onNegative() {
                }
            });

        }
        return connected;
    }

    public void showDisconnectedDialog(){
        mRetryCount++;
        // After checkWifiSituation, the first call raises the count to 1 and shows dialog 7; the
        // second raises it to 2 and shows dialog 9. Dialog 9's positive button rechecks Wi-Fi,
        // which resets the count, or shows the progress bar if Wi-Fi is already connected.
        if (mRetryCount > 1) {
            mNotificationDialogManager.showDialog(mActivity, 9, new DialogOperateListener() {
                @Override
                public void onPositive() {
                    if (!mWifiConnectionHelper.isConnected()) {
                        checkWifiSituation();
                    } else {
                        mNotificationDialogManager.showProgressBar();
                    }
                }
                @Override
                public void onNegative() {

                }
            });
        } else {
            mNotificationDialogManager.showDialog(mActivity, 7,  new DialogOperateListener() {
                @Override
                public void onPositive() {
                }
                @Override
                public void onNegative() {
                }
            });
        }
    }

    private class WifiConnectionReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {//Wifi状态变化
                // A missing extra defaults to WIFI_STATE_DISABLED, which falls through to default
                // and is ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                switch (wifiState){
                    case WifiManager.WIFI_STATE_ENABLED:
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        // Only the recorded network cancels the timeout; if Wi-Fi comes up on
                        // another SSID, the pending timeout still fires.
                        if (info.getSSID().replace("\"", "").equals(mRecordSSID)){
                            mNotificationDialogManager.hideFront();//隐藏progressbar
                            mHandler.removeMessages(MSG_OPEN_WIFI_TIMEOUT);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
