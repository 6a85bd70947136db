package com.drarivik.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drarivik.common.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Tracks the current connection class, picks a read buffer size for it and tells the registered
 * listeners when the class changes.
 */
public class ConnectionChangedReceiver extends BroadcastReceiver {
	//使用addListener方法加入该广播的监听者
	//使用NetworkChangeListener接口来实现网络变化通知
	
	public static int bufferSize = 1024;
	
	/**
	 * 当前的网络类型
	 * 0：无法获取
	 * 1：移动网络（GPRS、EDGE、UMTS、1xRTT）
	 * 2：其它移动网络
	 * 3：WIFI
	 * 4：其它或未连接
	 */
    public static int networkType = 4;

    public static final int TYPE_FAST_MOBILE = 1;
    public static final int TYPE_SLOW_MOBILE = 2;
    public static final int TYPE_WIFI = 3;
    public static final int TYPE_OTHER = 4;
    public static final int TYPE_NO_NETWORK = 0;
    private static int maxBufferLevel = TYPE_OTHER;
    
    /**
     * Listeners must not add or remove themselves inside NetworkChangeNotify: the loop in
     * onReceive would throw, the catch swallows it, and later listeners miss that change.
     */
    private static ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();
    
    private int mode;
    
    /**
     * 默认构造器，mode默认为0
     */
    public ConnectionChangedReceiver() {
        this.mode = 0;
    }

    /**
     * @param mode 
     * mode只能赋值为0或1，否则mode保持为0
     */
    public ConnectionChangedReceiver(int mode) {
        if ((mode == 0) || (1 == mode)) {
            this.mode = mode;
        }
    }
    
    /**
     * 向广播注册网络监听服务
     * 使用NetworkChangeListener接口来实现网络变化通知
     * @param listener 观察者
     */
    public static void addListener(NetworkChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * 移除观察者
     * @param listener 观察者
     */
    public static void removeListener(NetworkChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
 
    /**
     * 接收广播的回调函数
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only connectivity broadcasts are handled. Any exception, including one thrown by a
            // listener, is dropped silently.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                int type = ConnectionChangedReceiver.getNetworkType(context);
             // 加入对bufferSIze网络变化时的支持
				switch (type) {
					case ConnectionChangedReceiver.TYPE_FAST_MOBILE:
						bufferSize = 1024 * 5;
						break;
					case ConnectionChangedReceiver.TYPE_SLOW_MOBILE:
						bufferSize = 1024 * 30;
						break;
					case ConnectionChangedReceiver.TYPE_WIFI:
						bufferSize = 1024 * 100;
						break;
					case ConnectionChangedReceiver.TYPE_OTHER:
						break;
					case ConnectionChangedReceiver.TYPE_NO_NETWORK:
						break;
				}
                // Listeners hear only real changes. networkType starts at TYPE_OTHER, so a first
                // broadcast that also reports TYPE_OTHER notifies no one.
                if (type != networkType) {
                    networkType = type;
                    for (NetworkChangeListener listener : listeners) {
                        listener.NetworkChangeNotify(type);
                    }
                }                
            }
        } catch (Exception e) {
        }
    }

    // GPRS、EDGE、UMTS、1xRTT 子类型
    private static boolean isHighSpeedType(int subType) {
        // The subtypes listed here return true, and getNetworkType reports them as
        // TYPE_FAST_MOBILE. Every other mobile subtype reports as TYPE_SLOW_MOBILE.
        switch (subType) {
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
     * Unlike getNetworkType, this ignores isConnected and NetworkUtils. With no active network it
     * returns the previous size unchanged.
     */
    public static int updateBufferSize(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                bufferSize = 1024 * 100;
            } else if (isHighSpeedType(info.getSubtype())) {
                bufferSize = 1024 * 5;
            } else {
                bufferSize = 1024 * 30;
            }
        }
        return bufferSize;
    }
    
    /**
     * 将android网络类型转换成通用的网络类型
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
        // A null context, or an exception while querying, gives TYPE_NO_NETWORK (0). No active
        // network, or one that is not connected, gives TYPE_OTHER (4).
        int ret = TYPE_NO_NETWORK;
        if (context == null)
            return ret;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null == info || !info.isConnected())
                ret = TYPE_OTHER;
            else
            {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {               
                    // A Wi-Fi network that NetworkUtils does not confirm as connected counts as
                    // TYPE_OTHER.
                    ret = (NetworkUtils.isWifiConnected(context)) ? TYPE_WIFI : TYPE_OTHER;        
                } else {
                    ret = (isHighSpeedType(info.getSubtype())) ? TYPE_FAST_MOBILE : TYPE_SLOW_MOBILE;
                }
            }
        } catch(Exception e) {
        }
        return ret;
    }
}
