/*
 * Classifies the active network on each connectivity broadcast and sends a JSON message when the
 * class differs from the one last seen. Code 16389 carries a network type of 1 for Wi-Fi, 2 for
 * the four listed older mobile subtypes and 3 for any other connected network. When no network is
 * found and airplane mode is on, it sends code 16390 with a connection state of -2; with airplane
 * mode off, nothing is sent. The last class is a static field shared by all instances, and every
 * exception during handling is swallowed.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarivik.export_jar.framework.server.udp.Wifimanager;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JConnectionChangedReceiver extends BroadcastReceiver {
    private static ArrayList<Object> pendingEvents = new ArrayList<Object>();


    public static int bufferSize = 1024;
    
    public static int maxRetries = 4;


    /**
     * Starts at NET_DISCONN, so a first broadcast that finds no connected network sends nothing.
     * The first broadcast that finds a connection always reports it.
     */
    private static int lastNetworkType = 4;


    // 网络类型
    private static final int NONE = 0x00;
    private static final int NET_2G = 0x01;
    private static final int NET_4G = 0x02;
    private static final int NET_WIFI = 0x03;
    /**
     * Used both when no network is connected and when Wi-Fi is connected but the Wifimanager check
     * reports it as inactive.
     */
    private static final int NET_DISCONN = 0x04;

    public JConnectionChangedReceiver() {
    }

    /**
     * The byte argument is ignored, so this builds the same receiver as the no-argument
     * constructor.
     */
    public JConnectionChangedReceiver(byte marker) {
    }

    /**
     * 通过Context获取当前网络类型
     */
    private static int getNetworkType(Context cx) {
        // NONE is returned for a null context or when any lookup throws.
        int netType = NONE;
        try {
            if (cx != null) {
                ConnectivityManager connMgr = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Wi-Fi
                        netType = Wifimanager.isWiFiActive(cx) ? NET_WIFI : NET_DISCONN;
                    } else {
                        // 2G,3G,4G
                        int telephonyType = netInfo.getSubtype();
                        if (telephonyType == TelephonyManager.NETWORK_TYPE_GPRS || telephonyType == TelephonyManager.NETWORK_TYPE_EDGE || telephonyType == TelephonyManager.NETWORK_TYPE_UMTS || telephonyType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                            netType = NET_2G;
                        }
                        // Any connected non-Wi-Fi network whose subtype is not one of the four
                        // listed counts as NET_4G, including network types other than mobile.
                        if (netType == NONE) {
                            netType = NET_4G;
                        }
                    }
                } else {
                    // 无网络
                    netType = NET_DISCONN;
                }
            }
        } catch (Exception e) {
            netType = NONE;
        }

        return netType;
    }

    /**
     * 创建网络变化的JSON
     */
    private static JSONObject buildNetworkTypeJson(int networkType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("network_type", networkType);

            JSONObject result = new JSONObject();
            result.put("network_type_state", jsonObject);

            AppLog.Logger.debug("ConnectionChangedReceiver", "getJsonResult result: " + result.toString());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (intent == null) {
                return;
            }
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            AppLog.Logger.warn("ConnectionChangedReceiver", "ConnectionChangedReceiver onReceive");
            int nNetType = getNetworkType(context);
            // The message is sent before lastNetworkType is updated. An exception from sending
            // therefore skips the update, and the next broadcast with the same class tries again.
            int nRet = lastNetworkType;
            if (nNetType != nRet) {
                switch (nNetType) {
                    case NET_WIFI: {
                        // The internal and sent codes differ: NET_WIFI (3) is sent as 1, NET_4G
                        // (2) as 3 and NET_2G (1) as 2.
                        CommonFun.sendJsonMessage(16389, buildNetworkTypeJson(1));
                        break;
                    }
                    case NET_4G: {
                        CommonFun.sendJsonMessage(16389, buildNetworkTypeJson(3));
                        break;
                    }
                    case NET_2G: {
                        CommonFun.sendJsonMessage(16389, buildNetworkTypeJson(2));
                        break;
                    }
                    // The NONE and NET_DISCONN results check airplane mode.
                    case NET_DISCONN:
                    case NONE: {
                        // Reads the airplane-mode System setting with a default of 0, so a missing
                        // value counts as airplane mode off.
                        boolean airplaneModeOn = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);
                        JSONObject jsonObject = null;
                        if (airplaneModeOn) {
                            AppLog.Logger.debug("ConnectionChangedReceiver", "Uim Network is airplanemode!");
                            try {
                                JSONObject connState = new JSONObject();
                                connState.put("conn_state_num", -2);
                                jsonObject = new JSONObject();
                                jsonObject.put("phone_conn_state", connState);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If building the JSON throws, jsonObject stays null and is still
                            // passed to sendJsonMessage.
                            CommonFun.sendJsonMessage(16390, jsonObject);
                        }

                        break;
                    }
                    default:
                        break;
                }
                // Updated for every change of class, including a disconnect that sent no message.
                lastNetworkType = nNetType;
            }
        } catch (Exception e) {
        }
    }

}
