/*
 * Tracks the device's network type from connectivity broadcasts and tells registered listeners
 * when it changes. onReceive and initNetType both classify the active network through
 * getNetworkState into one of the int codes below. The static APP_NETTYPE keeps the last code, so
 * listeners hear only real changes, and initNetType sets it without notifying anyone. A static
 * buffer size is also set per type, both on each broadcast and by getDownloadBufferSize. All state
 * is static, so every receiver instance shares one listener list and one current type.
 */
package com.drarivik.transfer.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drarivik.transfer.common.utils.NetWorkConnectUtil;

import java.util.ArrayList;

public class ConnectionChangedReceiver extends BroadcastReceiver {
    private static final String TAG="ConnectionChangedReceiver";
    private static final int NETWORK_TYPE_UNKNOWN = 0;
    private static final int NETWORK_TYPE_2G = 1;
    private static final int NETWORK_TYPE_3G = 2;
    public static final int NETWORK_TYPE_WIFI = 3;
    private static final int NETWORK_TYPE_NONE = 4;
    private static final int REGIST_TYPE_APP = 0;
    private static final int REGIST_TYPE_PC_CONN = 1;

    /**
     * Starts as NONE, so if initNetType has not run, the first broadcast that resolves to WIFI,
     * 2G, 3G or UNKNOWN notifies the listeners.
     */
    private static int APP_NETTYPE= NETWORK_TYPE_NONE;

    private static ArrayList<NetworkChangeListener> networkListeners = new ArrayList<NetworkChangeListener>();
    private int registType = REGIST_TYPE_APP;

    /**
     * contains uses equals to skip duplicates, so a listener registered twice is called once per
     * change and one unregister removes it.
     */
    public static void registerNetworkListener(NetworkChangeListener listener) {
        if(!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public static void unregisterNetworkListener(NetworkChangeListener listener) {
        if(networkListeners.contains(listener)) {
            networkListeners.remove(listener);
        }
    }

    private static int buffer_size = 1024;

    public static void initNetType(Context context){
        int type = getNetworkState(context);
        if(type != APP_NETTYPE ){
            APP_NETTYPE = type;
        }
    }

    /**
     * Example: the current type is NONE (4) and a broadcast resolves to WIFI (3). The buffer
     * becomes 102400, APP_NETTYPE becomes 3 and each listener gets 3. A second WIFI broadcast sets
     * the buffer again but notifies no one.
     */
    private static void notifyNetWrokChange(int networkType){

        // NONE and UNKNOWN match no case, so the buffer keeps its last size.
        switch(networkType){
            case NETWORK_TYPE_2G:
                buffer_size = 1024 *5;
                break;

            case NETWORK_TYPE_3G:
                buffer_size = 1024 *30;
                break;

            case NETWORK_TYPE_WIFI:
                buffer_size = 1024 *100;
                break;
        }

        if(networkType != APP_NETTYPE ){
            APP_NETTYPE = networkType;
            for(NetworkChangeListener listener: networkListeners){
                listener.onNetworkChanged(networkType);
            }
        }
    }

    public ConnectionChangedReceiver() {
        registType = REGIST_TYPE_APP;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();

            // A null action throws here and the catch swallows it, as it does any failure while
            // classifying the network or in a listener.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
              notifyNetWrokChange(getNetworkState(context));
            }
        } catch (Exception e) {
            return;
        }
    }


    /**
     * UMTS is in this list, so both classifiers count it as 2G.
     */
    public static boolean isMobile2G(int subtype) {

        switch(subtype){
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Updates the download buffer size for the active network and returns it.
     * @param context
     * @return the buffer size in bytes
     */
    public static int getDownloadBufferSize(final Context context) {

        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // Unlike getNetworkState, this skips the isConnected check and the extra wifi check. With
        // no active network it returns the previous size unchanged.
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                buffer_size = 1024 * 100;
            } else if (isMobile2G(netInfo.getSubtype())) {
                buffer_size = 5 * 1024;
            }else{
                buffer_size = 1024 * 30;
            }
        }

        return buffer_size;
    }

    public static int getNetworkState(Context paramContext){
        int _type = NETWORK_TYPE_UNKNOWN;
        // A null context or any exception yields UNKNOWN (0). A wifi-type network that
        // NetWorkConnectUtil does not report as connected yields NONE.
        if (paramContext == null) {
            return _type;
        }
        try {
            ConnectivityManager conMan = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    if(NetWorkConnectUtil.isWifiConnected(paramContext)){
                        _type = NETWORK_TYPE_WIFI;
                    } else{
                        _type = NETWORK_TYPE_NONE;
                    }
                }else if(isMobile2G(netInfo.getSubtype())){
                    _type = NETWORK_TYPE_2G;
                }else{
                    _type = NETWORK_TYPE_3G;
                }
            } else {
                _type = NETWORK_TYPE_NONE;
            }
        } catch(Exception e){
            
        }
        return _type;
    }
}
