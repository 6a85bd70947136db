package com.drarivik.ShouJiKongService.selfupgrade.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * 网络是否是wifi连接
     * 
     * @param ctx
     * @return
     */
    public static boolean isWifiConnected(Context ctx) {
        // Returns false for a null context, no connected network, a non-wifi network, or any
        // exception.
        boolean flag = false;
        try {
            if (ctx != null) {
                ConnectivityManager manager = (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if(info.getType()==ConnectivityManager.TYPE_WIFI){
                    	return true;
                    }else {
						return false;
					}
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public static boolean isNetworkAvailable(Context context) {

        try {
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;

            }
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Requires the active network to be both available and connected. A null context or
            // null manager returns false.
            if (ni != null && ni.isAvailable() && ni.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
