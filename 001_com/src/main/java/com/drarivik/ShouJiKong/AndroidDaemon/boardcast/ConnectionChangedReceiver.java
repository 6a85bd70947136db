/*
 * Classifies the active connection into the NETWORK_TYPE_* codes and keeps static state shared by
 * the whole process: the last seen type, a download buffer size and a list of
 * NetworkChangeListener objects. registReceiver registers one instance on the application context
 * for CONNECTIVITY_ACTION. Each broadcast starts the daemon service, classifies the network with
 * getNetworkState and schedules a startup report when connected. For app-type receivers it also
 * calls notifyNetWrokChange, which resizes the buffer and notifies listeners only when the type
 * differs from APP_NETTYPE. initNetType seeds APP_NETTYPE without notifying anyone, so a first
 * broadcast of the same type sends no notification.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionChangedReceiver extends BroadcastReceiver
{

    private static final String TAG = "ConnectionChangedReceiver";

    /**
     * UNKNOWN (0) comes back only when the context is null or the lookup throws; NONE (4) means no
     * connected network.
     */
    public static final int NETWORK_TYPE_NONE = 4;
    public static final int NETWORK_TYPE_WIFI = 3;
    public static final int NETWORK_TYPE_3G   = 2;
    public static final int NETWORK_TYPE_2G   = 1;
    public static final int NETWORK_TYPE_UNKNOWN   = 0;
    public static final int NETWORK_TYPE_4G   = 5;

    /**
     * The one registered instance; null means not registered, and every failed registration resets
     * it to null so a later call can try again.
     */
    private static ConnectionChangedReceiver connectionChangedReceiver;

    /**
     * Shared download buffer size in bytes, starting at 1024. notifyNetWrokChange and both
     * get*BufferSize methods overwrite it, so each call also changes what later readers see.
     */
    public static int buffer_size = 1024;

    /**
     * Listeners are called in the order they were registered.
     */
    private static ArrayList<NetworkChangeListener> networkListeners = new ArrayList<NetworkChangeListener>();

    /**
     * Starts at NONE, so the first connected type reported counts as a change.
     */
    public static int APP_NETTYPE = NETWORK_TYPE_NONE;
    private static int SERVICE_NETTYPE= NETWORK_TYPE_NONE;

    /**
     * 客户端类型：应用或者pc
     */
    public final static int REGIST_TYPE_APP = 0;
    public final static int REGIST_TYPE_PC_CONN = 1;
    /**
     * Only REGIST_TYPE_APP receivers forward changes to listeners; other types only trigger the
     * startup report.
     */
    private int registType = REGIST_TYPE_APP;

    /**构造函数*/
    public ConnectionChangedReceiver(){
        this.registType = REGIST_TYPE_APP;
    }

    /**
     * 构造函数,指定客户端类型
     */
    public ConnectionChangedReceiver(int type) {
        // Any other value is ignored and the default REGIST_TYPE_APP is kept.
        if(REGIST_TYPE_APP == type || REGIST_TYPE_PC_CONN == type){
            registType = type;
        }
    }

    public static void registReceiver(){
    	if(DaemonApplication.mContext != null){
    		try{
	    	     IntentFilter filter = null;
	             // Repeated calls do nothing while an instance is registered.
	             if(connectionChangedReceiver == null){
	            	 filter = new IntentFilter();
	            	 filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	            	 connectionChangedReceiver = new ConnectionChangedReceiver();
	            	 DaemonApplication.mContext.registerReceiver(connectionChangedReceiver, filter);
	             }
    		} catch (SecurityException e) {
				connectionChangedReceiver = null;
			} catch (IllegalArgumentException e) {
		    	connectionChangedReceiver = null;
			}catch (Exception e) {
				connectionChangedReceiver = null;
				Logger.debug(TAG, e.getMessage());
			}
    	}
    }

    public static void unRegistReceiver(){
    	if(DaemonApplication.mContext != null && connectionChangedReceiver != null){
    		try{
        	  // Throws IllegalArgumentException if the receiver is no longer registered; the field
        	  // is cleared either way.
        	  DaemonApplication.mContext.unregisterReceiver(connectionChangedReceiver);
    		}catch (IllegalArgumentException e) {
    			e.printStackTrace();
    	    }
            connectionChangedReceiver = null;
    	}
    }

    public static void registerNetworkListener(NetworkChangeListener listener){
		// Duplicates, judged by equals, are ignored.
		if(!networkListeners.contains(listener)){
			networkListeners.add(listener);
		}
    }

    public static void unregisterNetworkListener(NetworkChangeListener listener){
		if(networkListeners.contains(listener)){
			networkListeners.remove(listener);
		}
    }

    /**
     * Updates only the stored type: no listener is called and buffer_size is left unchanged.
     */
    public static void initNetType(Context context)
    {
        int tempType = getNetworkState(context);
        if (tempType != APP_NETTYPE)
        {
            APP_NETTYPE = tempType;
        }
    }

    private static void notifyNetWrokChange(int state) {
		// 判断网络改变后下载缓冲区的大小
		switch (state) {
		case NETWORK_TYPE_WIFI:
			buffer_size = 100*1024;
			break;
		case NETWORK_TYPE_2G:
			buffer_size = 5*1024;
			break;
		case NETWORK_TYPE_3G:
			buffer_size = 30*1024;
			break;

		default:
			break;

		}

        // Two WIFI broadcasts in a row notify listeners once: the second matches APP_NETTYPE and
        // is skipped.
        if (state != APP_NETTYPE)
        {
            APP_NETTYPE = state;
            for (NetworkChangeListener listener : networkListeners)
            {
                listener.NetworkChangeNotify(state);
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The service is started on every broadcast, before the intent is even checked.
        AppDaemonService.startService();
        try
        {
            if (intent == null)
            {
                return;
            }

            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                Logger.info(TAG, "ConnectionChangedReceiver onReceive");
                int netWorkState = 0;
                netWorkState = getNetworkState(context);
                if (netWorkState == NETWORK_TYPE_WIFI
                        || netWorkState == NETWORK_TYPE_2G
                        || netWorkState == NETWORK_TYPE_3G
                        || netWorkState == NETWORK_TYPE_4G)
                {
                    KInfocHelper.scheduleStartupReport();// 网络连接成功后开始上报
                }

                // registReceiver always builds a receiver with the default constructor, so the one
                // it registers is app-type.
                if (registType == REGIST_TYPE_APP)
                {
                    notifyNetWrokChange(netWorkState);
                }

            }
        } catch (Exception ex)
        {
            return;
        }
    }

    /**
     * The subtypes listed here, UMTS included, count as 2G; in getNetworkState, mobile subtypes
     * that are neither these nor LTE are treated as 3G.
     */
    public static boolean isMobile2G(int networkType){
    	switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return true;
        default:
            return false;
        }
    }

    public static boolean isMobile4G(int networkType){
    	switch (networkType) {
    	case TelephonyManager.NETWORK_TYPE_LTE:
            return true;
        default:
            return false;
        }
    }

	/**
	 * Any non-zero value of the system setting means airplane mode is on.
	 */
	@SuppressWarnings("deprecation")
	private static boolean isAirplaneModeOn(Context context)
    {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

	/**
	 * Produces {"network_type_state":{"network_type":state}}, or null if building it throws.
	 */
	private static JSONObject getJsonResult(int state) {
		JSONObject jsonWholeData = null;
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("network_type", state);
			jsonWholeData = new JSONObject();
			jsonWholeData.put("network_type_state", jsonData);
			Logger.debug(TAG, "getJsonResult result: " + jsonWholeData.toString());
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
		return jsonWholeData;
	}

    /**
     * With no active network the current shared buffer_size is returned unchanged; otherwise Wi-Fi
     * gives 102400, a 2G subtype 5120, and anything else, 4G included, 30720.
     */
    public static int getDownloadBufferSize(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        if (mNetworkInfo != null)
        {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                buffer_size = 100*1024;
            }
            else if (isMobile2G(mNetworkInfo.getSubtype()))
            {
            	buffer_size = 5*1024;
            }
            else
            {
                buffer_size = 30*1024;
            }
        }
        return buffer_size;
    }

    /**
     * 应用下载使用较小的缓冲区
     */
    public static int getApkDownloadBufferSize(Context context)
    {
        // Same tiers as getDownloadBufferSize but smaller: Wi-Fi 30720, 2G 2048, anything else
        // 5120. The result is also written into the shared buffer_size.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        if (mNetworkInfo != null)
        {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                buffer_size = 30*1024;
            }
            else if (isMobile2G(mNetworkInfo.getSubtype()))
            {
            	buffer_size = 2*1024;
            }
            else
            {
                buffer_size = 5*1024;
            }
        }
        return buffer_size;
    }

    /**
     * Unlike the buffer-size methods, this one requires isConnected(), so a network that exists
     * but is not connected gives NONE.
     */
    public static int getNetworkState(Context context){
    	int netState = NETWORK_TYPE_UNKNOWN;
    	if(context == null){
    		return netState;
    	}
    	try {
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
		    if(mNetworkInfo !=null && mNetworkInfo.isConnected()){
		    	if(mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
		    		// A Wi-Fi network that NetworkUtils does not report as connected is treated as
		    		// no network.
		    		if(!NetworkUtils.isWifiConnected(context)){
		    			netState = NETWORK_TYPE_NONE;
		    		}else{
		    			netState = NETWORK_TYPE_WIFI;
		    		}
		    	}else{
		    		int subType = mNetworkInfo.getSubtype();
		    		if(isMobile2G(subType)){
		    		   netState = NETWORK_TYPE_2G;
                    }
                    else if(isMobile4G(subType)){
	    		       netState = NETWORK_TYPE_4G;
                    }else{
		    		   netState = NETWORK_TYPE_3G;
		    		}
		    	}
		    }else{
		    	netState = NETWORK_TYPE_NONE;
		    }
		} catch (Exception e) {
			return netState;
		}
    	return netState;
    }

}
