/*
 * Classifies the active network into one of five codes (unknown, 2G, 3G, wifi, none). On each
 * connectivity broadcast it sets the shared buffer_size from that code and stores the code in
 * APP_NETTYPE, calling the registered listeners only when the code differs from the stored one.
 * initNetType seeds APP_NETTYPE without notifying anyone. getDownloadBufferSize and
 * getApkDownloadBufferSize classify the network on their own and overwrite the same static
 * buffer_size, so whichever of these three paths runs last decides the value readers see. All of
 * this state is static and shared by every receiver instance.
 */
package com.drarivik.ShouJiKongService.selfupgrade.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;
import com.drarivik.ShouJiKongService.selfupgrade.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChangedReceiver";

    /**
     * 注册类型: REGIST_TYPE_APP 或 REGIST_TYPE_PC_CONN
     */
    private int registType = 0;

    /** 监听网络类型的变化的监听器集合 */
    private static ArrayList<NetworkListener> networkListeners = new ArrayList<NetworkListener>();
    /**
     * Size in bytes, starting at 1024; it keeps its last value whenever no rule applies, such as
     * when there is no active network.
     */
    public static int buffer_size = 1024;
    /**
     * Starts as NETWORK_TYPE_NONE, so a first broadcast that also finds no network notifies
     * nobody.
     */
    public static int APP_NETTYPE = ConnectionChangedReceiver.NETWORK_TYPE_NONE;
    private static int SERVICE_NETTYPE = ConnectionChangedReceiver.NETWORK_TYPE_NONE;

    private static final String JSON_ENTRY_NETWORK_TYPE = "network_type";
    private static final String JSON_ENTRY_NETWORK_TYPE_DETAIL = "network_type_state";

    public static final int REGIST_TYPE_APP = 0;
    public static final int REGIST_TYPE_PC_CONN = 1;

    public ConnectionChangedReceiver() {
        registType = REGIST_TYPE_APP;
    }

    /**
     * Any other argument is ignored, leaving the initial 0, which equals REGIST_TYPE_APP.
     */
    public ConnectionChangedReceiver(int registType) {
        if (registType == REGIST_TYPE_APP || REGIST_TYPE_PC_CONN == registType) {
            this.registType = registType;
        }
    }

    /**
     * 注册一个监听器监听网络类型的变化
     * 
     * @param listener
     *            指定的监听器实例
     */
    public static void registerNetworkListener(NetworkListener listener) {
        // The contains check drops duplicates, so each listener gets a given change only once.
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    /**
     * 当不需要监听时调用此方法，移除指定的监听器
     * 
     * @param listener
     *            指定的监听器实例
     */
    public static void unregisterNetworkListener(NetworkListener listener) {
        if (networkListeners.contains(listener)) {
            networkListeners.remove(listener);
        }
    }

    /**
     * Records the current type without calling listeners, so the next broadcast notifies only on a
     * real change.
     */
    public static void initNetType(Context ctx) {
        int t = getNetworkState(ctx);
        if (t != APP_NETTYPE) {
            APP_NETTYPE = t;
        }
    }

    /**
     * this method has 2 purposes<br/>
     * one: compare type with record<br/>
     * another: might set buffer size
     * 
     * @param type
     */
    private static void notifyNetWrokChange(int type) {
        // set buffer size
        switch (type) {
        // These codes keep the previous size; for example, losing wifi leaves 102400 in place.
        case NETWORK_TYPE_NONE:
        case NETWORK_TYPE_UNKNOWN:
            break;
        case NETWORK_TYPE_2G:
            buffer_size = 5 * 1024;
            break;
        case NETWORK_TYPE_3G:
            buffer_size = 30 * 1024;
            break;
        case NETWORK_TYPE_WIFI:
            buffer_size = 100 * 1024;
            break;
        default:
            // do nothing
            break;
        }

        // compare & set record
        if (type != APP_NETTYPE) {
            // The record is updated before listeners run, so they see the new type in APP_NETTYPE.
            // Example: with WIFI stored and a broadcast that finds 3G, buffer_size becomes 30720,
            // APP_NETTYPE becomes 2 and listeners get 2. A listener must not register or
            // unregister from inside its callback, since the for-each loop over the ArrayList
            // would then throw ConcurrentModificationException.
            APP_NETTYPE = type;
            // notify
            for (NetworkListener listener : networkListeners)
                listener.onNetworkStateChanged(type);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including one thrown by a listener, is swallowed here; listeners after
        // the failing one are not called for that broadcast.
        try {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                notifyNetWrokChange(getNetworkState(context));
            }

        } catch (Exception e) {
        }
    }

    public static boolean isMobile2G(int state) {
        // Subtype codes 1, 2, 3 and 7 count as 2G; the callers treat every other subtype as 3G.
        return state == 1 || state == 2 || state == 3 || state == 7;
    }

    /**
     * A missing setting reads as 0, meaning off; any nonzero value means on.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Builds {"network_type_state":{"network_type":state}} and returns null if a put fails.
     */
    private static JSONObject getJsonResult(int state) {
        JSONObject jsonObject = null;
        try {
            JSONObject networkType = new JSONObject();
            networkType.put(JSON_ENTRY_NETWORK_TYPE, state);

            jsonObject = new JSONObject();
            jsonObject.put(JSON_ENTRY_NETWORK_TYPE_DETAIL, networkType);

            Logger.info(TAG, "getJsonResult result: " + jsonObject.toString());

        } catch (final JSONException e) {
            Logger.logException(TAG, e);
        }

        return jsonObject;
    }

    /**
     * Goes by type only, not by whether the network is connected: wifi gives 102400, a non-wifi
     * type whose subtype isMobile2G accepts gives 5120, and any other type gives 30720. With no
     * active network the stored size is returned unchanged.
     */
    public static int getDownloadBufferSize(Context context) {
        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取活动网络连接信息
        NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                buffer_size = 100 * 1024;
            } else {
                if (isMobile2G(activeNetInfo.getSubtype())) {
                    // 2g
                    buffer_size = 5 * 1024;
                } else {
                    // 3g
                    buffer_size = 30 * 1024;
                }
            }
        }
        return buffer_size;
    }

    /**
     * Makes the same decision with smaller sizes (wifi 30720, 2G 2048, other 5120) and writes them
     * to the same shared buffer_size.
     */
    public static int getApkDownloadBufferSize(Context context) {
        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取活动网络连接信息
        NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                buffer_size = 30 * 1024;
            } else {
                if (isMobile2G(activeNetInfo.getSubtype())) {
                    // 2g
                    buffer_size = 2 * 1024;
                } else {
                    // 3g
                    buffer_size = 5 * 1024;
                }
            }
        }
        return buffer_size;
    }

    /**
     * Codes stored in APP_NETTYPE and passed to listeners.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0x00000000;

    public static final int NETWORK_TYPE_2G = 0x00000001;

    public static final int NETWORK_TYPE_3G = 0x00000002;

    public static final int NETWORK_TYPE_WIFI = 0x00000003;

    public static final int NETWORK_TYPE_NONE = 0x00000004;

    /**
     * A null context or any exception gives UNKNOWN, and a missing or unconnected active network
     * gives NONE. A wifi network is rechecked through NetworkUtils.isWifiConnected and becomes
     * NONE if that reports false; other connected types split into 2G or 3G by subtype.
     */
    public static int getNetworkState(final Context ctx) {
        int state = NETWORK_TYPE_UNKNOWN;
        try {
            if (ctx != null) {
                ConnectivityManager manager = (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        boolean isWifi = NetworkUtils.isWifiConnected(ctx);
                        if (isWifi) {
                            state = NETWORK_TYPE_WIFI;
                        } else {
                            state = NETWORK_TYPE_NONE;
                        }
                    } else {
                        // 非 wifi 连接按移动网络处理
                        boolean is2G = ConnectionChangedReceiver.isMobile2G(info
                                .getSubtype());
                        if (is2G) {
                            state = NETWORK_TYPE_2G;
                        } else {
                            state = NETWORK_TYPE_3G;
                        }
                    }
                } else {
                    state = NETWORK_TYPE_NONE;
                }
            }
        } catch (Exception e) {

        }
        return state;
    }

}
