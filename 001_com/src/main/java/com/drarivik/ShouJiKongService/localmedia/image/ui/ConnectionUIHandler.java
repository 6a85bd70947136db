/*
 * Drives the dialogs shown while the phone tries to reach the hotspot recorded at the last
 * successful connection. checkWifiSituation starts the flow: if Wi-Fi is off, it shows a dialog
 * whose positive button tries to turn Wi-Fi on in a background thread (falling back to the system
 * Wi-Fi settings) and posts a 30-second timeout. A registered broadcast receiver watches network
 * changes while a dialog is showing; when the device connects to the recorded SSID it cancels the
 * timeout and posts a success message. On timeout, the flow either asks again to enable Wi-Fi or
 * shows a disconnected dialog that escalates after the first retry. releaseReceiver must be called
 * to unregister the receiver registered in the constructor.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.common.utils.log.Logger;

public class ConnectionUIHandler {
    private final static String TAG = "ConnectionUIHandler";

    private final static int MSG_CONNECTION_SUCCESS = 0x01;
    private final static int MSG_OPEN_WIFI_TIMEOUT  = 0x02;

    /**
     * Timeout in milliseconds, i.e. 30 seconds, for Wi-Fi to come on and connect after the user
     * accepts.
     */
    private final static int CHECK_WIFI_TIMEOUT = 30000;

    private WifiConnectionReceiver mWifiConnectionReceiver;
    WifiConnectionHelper mWifiConnectionHelper;
    NotificationDialogManager mNotificationDialogManager;

    // 客户端保存的最近一次成功连接的SSID
    String mRecordSSID;

    /**
     * Counts showDisconnectedDialog calls since the last checkWifiSituation; it picks which
     * disconnected dialog is shown.
     */
    private int mRetryCount;

    OnEventListener mOnEventListener;

    public void setOnEventListener(OnEventListener onEventListener) {
       this. mOnEventListener = onEventListener;
    }

    Context mContext;


    public ConnectionUIHandler(Context context, NotificationDialogManager notificationManager) {
        mContext = context;
        mWifiConnectionHelper = new WifiConnectionHelper(mContext);
        mNotificationDialogManager = notificationManager;

        mRecordSSID = TransferDevicePreferences.getLocalSsidOnLastConnect();
        // Double quotes are stripped because the receiver compares this value with getSSID() by
        // exact string equality.
        mRecordSSID = mRecordSSID.replace("\"", "");

        // The receiver is registered on mContext at construction, so every instance needs a
        // matching releaseReceiver call.
        initReceiver();
    }

    private void initReceiver() {
        mWifiConnectionReceiver = new WifiConnectionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiConnectionReceiver, intentFilter);
    }

    public void releaseReceiver() {
        // Cancels any pending timeout so it cannot fire after release; the receiver reference is
        // nulled so a second call does nothing.
        mHandler.removeMessages(MSG_OPEN_WIFI_TIMEOUT);
        if (mWifiConnectionReceiver != null) {
            mContext.unregisterReceiver(mWifiConnectionReceiver);
            mWifiConnectionReceiver = null;
        }
    }

    /**
     *
     * @return true：检查通过. false：wifi未打开，进行后续打开WIFI操作
     */
    public boolean checkWifiSituation() {

        // reset retry count
        mRetryCount = 0;

        // Returns true at once when Wi-Fi is already on; false means the enable-Wi-Fi dialog flow
        // has started and the result arrives later through the listener.
        boolean checkResult = true;

        // 尝试连接上电脑热点之前，client处于wifi未打开和已打开这两种状态
        if (!mWifiConnectionHelper.isWifiEnabled()) {
              checkResult = false;
              mNotificationDialogManager
                         .showNotificationDialog(mContext,
                                                 10,
                                                  new NotificationDialogManager.SimpleOnEventResponseListener() {
                                                      @Override
                                                      public void onPositiveButtonClick() {
                                                          // Dialog 11 is shown with false passed instead of a
                                                          // listener while the enable attempt runs.
                                                          mNotificationDialogManager
                                                                .showNotificationDialog(mContext,
                                                                                        11,
                                                                                        false);
                                                          // openWifi runs off the main thread; if it reports
                                                          // failure, the system Wi-Fi settings screen is
                                                          // opened so the user can turn Wi-Fi on manually.
                                                          new Thread() {
                                                              @Override
                                                              public void run() {
                                                                  // 进行自动打开wifi操作
                                                                  if (!mWifiConnectionHelper.openWifi()){
                                                                      // 进行后续用户手动打开Wifi操作
                                                                      Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                                      mContext.startActivity(intent);
                                                                  }
                                                              }
                                                          }.start();

                                                          // 进行打开WIFI超时
                                                          mHandler.sendEmptyMessageDelayed(MSG_OPEN_WIFI_TIMEOUT, CHECK_WIFI_TIMEOUT);
                                                      }
                                                  });
        } else {
            // wifi has been opened
            checkResult = true;
        }

        return checkResult;
    }

    public void showDisconnectedDialog() {
        mRetryCount++;

        // The first disconnect since the last check shows dialog 7, and each later one shows
        // dialog 9; both retry through requestTask on the positive button.
        if (mRetryCount > 1) {
            mNotificationDialogManager.
                    showNotificationDialog(mContext,
                                           9,
                                           new NotificationDialogManager.SimpleOnEventResponseListener() {
                                               @Override
                                               public void onPositiveButtonClick() {
                                                   if (mOnEventListener != null) {
                                                       mOnEventListener.requestTask();
                                                   }
                                               }
                                           });
        } else {
            mNotificationDialogManager.
                    showNotificationDialog(mContext,
                                           7,
                                           new NotificationDialogManager.SimpleOnEventResponseListener() {
                                               @Override
                                               public void onPositiveButtonClick() {
                                                   if (mOnEventListener != null) {
                                                       mOnEventListener.requestTask();
                                                   }
                                               }
                                           });
        }
    }

    public void dismissCurrentDialog() {
        mNotificationDialogManager.dismissCurrentDialog();
    }

    /**
     * Bound to the main looper, so listener callbacks and dialog calls made here run on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTION_SUCCESS: {
                    if (mOnEventListener != null) {
                        mOnEventListener.onConnectionSuccess();
                    }
                    Logger.debug(TAG, "MSG_CONNECTION_SUCCESS");
                    break;
                }
                case MSG_OPEN_WIFI_TIMEOUT: {
                    // When the timeout fires with Wi-Fi still off, the enable dialog flow
                    // restarts, which also resets mRetryCount to zero.
                    if (!mWifiConnectionHelper.isWifiEnabled()) {
                        // 进行自动打开WIFI超时后续处理--弹框提示用户手动打开WIFI
                        checkWifiSituation();
                    } else {
                        // WIFI已打开但仍未连接上，弹框提示
                        showDisconnectedDialog();
                    }
                    break;
                }
            }
        }
    };

    public interface OnEventListener {
        public void onConnectionSuccess();
        public void requestTask();
    }

    /**
     * Static nested class holding an explicit reference to its ConnectionUIHandler and reading
     * that handler's fields directly.
     */
    static class WifiConnectionReceiver extends BroadcastReceiver {

        final ConnectionUIHandler handler;

        WifiConnectionReceiver(ConnectionUIHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) ) {
                // check the wifi state is opened
                if (handler.mWifiConnectionHelper.checkState() == WifiManager.WIFI_STATE_ENABLED) {
                    Logger.debug(TAG, "WifiManager.WIFI_STATE_CHANGED_ACTION");
                    Logger.debug(TAG, "start msg : ASYNC_MSG_CHECK_WIFI_STATE");
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Logger.debug(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION");

                // Network changes are ignored unless a dialog is showing, so a connection is
                // reported only during the dialog flow.
                if (!handler.mNotificationDialogManager.isShowingDialog()) {
                    return;
                }

                NetworkInfo extraNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (extraNetworkInfo != null) {
                    int networkType = extraNetworkInfo.getType();
                    if (extraNetworkInfo.isAvailable() && extraNetworkInfo.isConnected()) {
                        Logger.debug(TAG, "extraNetworkInfo isNetworkAvailable");
                        Logger.debug(TAG, "extraNetworkInfo networkType=" + networkType);

                        // 之前做wifi去到连接这里，检测一下是否连接上指定热点
                        if (handler.mWifiConnectionHelper.getSSID().equals(handler.mRecordSSID)) {
                            // 连接上指定热点，取消超时并通知连接成功
                            handler.mHandler.removeMessages(MSG_OPEN_WIFI_TIMEOUT);
                            // Goes through mHandler so onConnectionSuccess is delivered by
                            // handleMessage on the main looper.
                            handler.mHandler.sendEmptyMessage(MSG_CONNECTION_SUCCESS);
                       }
                    } else {
                        Logger.debug(TAG, "extraNetworkInfo=null");
                    }
                }
            }
        }
    }
}
