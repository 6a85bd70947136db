/*
 * Tracks the device's Wifi state as one of five codes and tells registered listeners when it
 * changes. The lazily created singleton registers a broadcast receiver on the application context
 * for Wifi state, connectivity and network state broadcasts. Each broadcast recomputes the state
 * code and connected network id from WifiManager and ConnectivityManager. Listeners are notified
 * only when either value differs from before, and a new listener gets the current code at once.
 */
package com.drarivik.transfer.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.drarivik.transfer.KApplication;

import java.util.ArrayList;
import java.util.List;

public class WifiStateMonitor {
    private static WifiStateMonitor instance = null;

    //代表wifi状态: 1 DISABLED, 2 ENABLING, 3 UNCONNECTED, 4 CONNECTED, 5 CONNECTING
    int wifiState = 1;
    /**
     * Network id of the connected Wifi network, or -1 whenever the state is not connected.
     */
    int connectedNetworkId = -1;

    private Context context = null;
    final WifiManager wifiManager;
    final ConnectivityManager connectivityManager;
    /**
     * Access is synchronized on this list itself.
     */
    private final List<WifiStateListener> listeners = new ArrayList<WifiStateListener>();

    /**
     * Maps a state code to its constant name; codes outside 1 to 5 give KWIFI_STATE_UNKNOWN.
     */
    public static String stateName(int state) {
        switch (state) {
        case 1:
            return "KWIFI_STATE_DISABLED";
        case 2:
            return "KWIFI_STATE_ENABLING";
        case 3:
            return "KWIFI_STATE_UNCONNECTED";
        case 5:
            return "KWIFI_STATE_CONNECTING";
        case 4:
            return "KWIFI_STATE_CONNECTED";
        default:
            return "KWIFI_STATE_UNKNOWN";
        }

    }

    public static WifiStateMonitor getInstance() {
        if (instance == null) {
            instance = new WifiStateMonitor();
        }
        return instance;
    }

    /**
     * Registering here starts updates on first request; until a broadcast arrives, wifiState stays
     * at its initial 1.
     */
    private WifiStateMonitor() {
        this.context = KApplication.getInstance();
        wifiManager = (WifiManager) this.context
                .getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        registerReceiver();
    }

    /**
     * The listener is called with the current state before it is added, so it starts from a known
     * value even if no change follows.
     */
    public void addListener(WifiStateListener listener) {
        if (null != listener) {
            listener.onWifiStateChanged(wifiState);
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(WifiStateListener listener) {
        if (null != listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public int getWifiState() {
        return wifiState;
    }

    private void notifyListeners(int wifiState) {
        // Copying under the lock and calling outside it keeps callbacks from running while the
        // lock is held, and lets a callback add or remove listeners without disturbing the loop.
        List<WifiStateListener> list = new ArrayList<WifiStateListener>();
        synchronized (listeners) {
            list.addAll(listeners);
        }

        for (WifiStateListener listener : list) {
            listener.onWifiStateChanged(wifiState);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    /**
     * 监听WIFI变化
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            // Old values are kept so the end can tell whether anything changed; both fields are
            // reset first, so any case that does not set them reports disabled with no network.
            int oldState = wifiState;
            int oldNetworkId = connectedNetworkId;

            //默认为不可用
            wifiState = 1;
            connectedNetworkId = -1;

            // Disabling counts as disabled; an unlisted system state also leaves code 1.
            switch (wifiManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLED:
                    wifiState = 1; break;
                case WifiManager.WIFI_STATE_DISABLING:
                    wifiState = 1; break;
                case WifiManager.WIFI_STATE_ENABLING:
                    wifiState = 2; break;
                case WifiManager.WIFI_STATE_ENABLED:

                    // Enabled starts as unconnected. With a non-negative network id it becomes
                    // connected, recording that id, when the Wifi NetworkInfo is CONNECTED;
                    // otherwise it becomes connecting when the supplicant state maps to
                    // authenticating, obtaining an address or connecting.
                    wifiState = 3;
                    if (connectivityManager != null && wifiManager != null) {
                        try {
                            WifiInfo wInfo= wifiManager.getConnectionInfo();
                            if (wInfo != null && wInfo.getNetworkId() >= 0) {
                                if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                                    wifiState = 4;
                                    connectedNetworkId = wInfo.getNetworkId();
                                } else if (
                                          WifiInfo.getDetailedStateOf(wInfo.getSupplicantState()) == NetworkInfo.DetailedState.AUTHENTICATING
                                          || WifiInfo.getDetailedStateOf(wInfo.getSupplicantState()) == NetworkInfo.DetailedState.OBTAINING_IPADDR
                                          || WifiInfo.getDetailedStateOf(wInfo.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTING
                                       ) {
                                    wifiState = 5;
                                }
                            }
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    }
                    // WIFI ENABLED 的特殊处理 结束
                    break;
                default:
                    break;
            }

            //只有状态改变时才通知
            if (oldState != wifiState || oldNetworkId != connectedNetworkId) {
                //通知监听者
                notifyListeners(wifiState);
            }
    }};

}
